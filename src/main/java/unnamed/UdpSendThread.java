/*
 * Background thread that drains a first-in, first-out queue of strings and sends each one as UDP
 * datagrams to port 1901 at a fixed address. enqueue adds under the queue lock and interrupts the
 * thread, which wakes it from its hour-long idle sleep; run loops while running is true and sleeps
 * whenever the queue is empty. Strings are encoded with the platform default charset and split
 * into chunks of at most 1500 bytes, one packet per chunk. A failed send drops the current item,
 * with a report only when verbose is set.
 */
package unnamed;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class UdpSendThread extends Thread{
	private List<String>								queue		= new ArrayList<String>();
	private DatagramSocket		socket;
	
	private boolean											running, sending;
	private InetAddress				address;
	private static boolean							verbose	= false;
	
	public UdpSendThread(InetAddress address, DatagramSocket socket){
		super("RemoteConsoleSendThread");
		this.socket = socket;
		this.address = address;
	}
	
	public void enqueue(String string){
		synchronized (queue){
			queue.add(string);
		}
		// If the thread is busy sending, the interrupt flag stays set and its next sleep returns
		// at once, so a new item never waits the full hour.
		interrupt();
	}
	
	@Override
	public void run(){
		super.run();
		running = true;
		DatagramPacket packet = null;
		while(running){
			int size = 0;
			String item = null;
			try{
				synchronized (queue){
					size = queue.size();
				}
				if(verbose)
					System.out.println("RemoteConsoleSendThread$run: just got new size: " + size);
				if(size == 0){
					sending = false;
					if(verbose)
						System.out.println("RemoteConsoleSendThread$run: just before sleeping");
					try{
						sleep(1000 * 60 * 60);
					}catch (InterruptedException ex){
					}
					if(verbose)
						System.out.println("RemoteConsoleSendThread$run: right after sleeping");
				}else{
					// grab top item
					sending = true;
					synchronized (queue){
						// Only the size is read in the earlier locked block; the item is taken in
						// a second lock, with this thread as the only remover shown.
						item = queue.remove(0);
					}
					if(item != null){
						byte bytes[] = item.getBytes();
						int totalBytes = bytes.length;
						int remainingBytes = totalBytes;
						int wasBytes = 0;
						// send in chunks of at most 1500 bytes
						while(true){
							// For example, 3200 bytes go out as packets of 1500, 1500 and 200
							// bytes.
							if(remainingBytes > 1500){
								if(packet == null)
									packet = new DatagramPacket(bytes, 1500, address, 1901);
								packet.setData(bytes, wasBytes, 1500);
								socket.send(packet);
								wasBytes += 1500;
								remainingBytes = totalBytes - wasBytes;
							}else{
								if(packet == null)
									packet = new DatagramPacket(bytes, remainingBytes, address, 1901);
								// An empty string still sends one zero-length packet before the
								// loop ends.
								packet.setData(bytes, wasBytes, remainingBytes);
								socket.send(packet);
								wasBytes += remainingBytes;
								remainingBytes = totalBytes - wasBytes;
							}
							if(remainingBytes == 0){
								break;
							}
						}
					}else{
						if(verbose)
							System.out.println("RemoteConsoleSendThread$run: size != 0 -> but item is null");
					}
				}
			}catch (Exception ex){
				if(verbose){
					System.err.println("RemoteConsoleSendThread$run: could not send log: " + item + " -> " + ex.getMessage());
					ex.printStackTrace();
				}
			}
		}
	}
}
