/*
 * Returns a socket's remote address as the text that SocketAddress.toString gives.
 */
package unnamed;

import java.net.Socket;
import java.net.SocketAddress;

public class SocketUtils {

   public static String getRemoteAddress(Socket socket) {
      SocketAddress addr = socket.getRemoteSocketAddress();
      String res = addr.toString();
      return res;
   }
}
