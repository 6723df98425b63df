/*
 * Collects written bytes into lines and sends each completed line to the Android log at verbose
 * level under the tag.
 */
package unnamed;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class LogOutputStream extends OutputStream {

   private String tag;
   private ByteArrayOutputStream buffer;

   public LogOutputStream(String tag) {
      buffer = new ByteArrayOutputStream();
      this.tag = tag;
   }

   @Override
   public void write(int oneByte) {
      // The newline is not logged. Bytes after the last newline stay buffered until another
      // newline arrives.
      if (oneByte == '\n') {
         byte[] content = buffer.toByteArray();
         String logString = new String(content);
         logLine(logString);
         buffer = new ByteArrayOutputStream();
      }
      else {
         buffer.write(oneByte);
      }
   }

   protected void logLine(String logString) {
      Log.v(tag, logString);
   }

}
