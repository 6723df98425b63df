/*
 * Formats throwables and their stack traces as text into StringBuffers. The shorter
 * appendStackTrace overloads default limit to -1 and offset to 0.
 */
package unnamed;

public class ExceptionFormatter {

   /**
    * Writes the class name, message and frames, then the same for each cause in the chain, each
    * under "Caused by: ". Null gives "".
    */
   public static String toFullString(Throwable th) {
      if (th != null) {
         StringBuffer b = new StringBuffer();
         b.append(th.getClass().getName());
         b.append(": ");
         b.append(th.getMessage());
         appendStackTrace("\n\t at ", b, th.getStackTrace());
         do {
            th = th.getCause();
            if (th != null) {
               b.append("\nCaused by: ");
               b.append(th.getClass().getName());
               b.append(": ");
               b.append(th.getMessage());
               appendStackTrace("\n\t at ", b, th.getStackTrace());
            }
         }
         while (th != null);
         return b.toString();
      }
      else {
         return "";
      }
   }

   /**
    * Writes only the frames, each after a newline, with no class name or message.
    */
   public static String toStackString(Throwable th) {
      StringBuffer b = new StringBuffer();
      appendStackTrace("\n", b, th.getStackTrace());
      return b.toString();
   }

   public static StringBuffer appendStackTrace(String prefix, StringBuffer b, StackTraceElement[] steArray) {
      return appendStackTrace(prefix, b, steArray, -1);
   }

   public static StringBuffer appendStackTrace(String prefix, StringBuffer b, StackTraceElement[] steArray, int limit) {
      return appendStackTrace(prefix, b, steArray, limit, 0);
   }

   /**
    * Appends frames starting at offset, at most limit of them, or all remaining ones when limit is
    * -1. For example, offset 2 and limit 3 on 10 frames appends frames 2, 3 and 4.
    */
   public static StringBuffer appendStackTrace(String prefix, StringBuffer b, StackTraceElement[] steArray, int limit, int offset) {
      int i = offset;
      while (i < steArray.length && (limit == -1 || i < offset + limit)) {
         b.append(prefix);
         b.append(steArray[i].toString());
         i++;
      }
      return b;
   }
}
