/*
 * Singleton that ships log lines over UDP: send splits each line at newlines, prefixes every piece
 * with "[prefix] [deviceId] " and queues it on a UdpSendThread that is started on the first send.
 * The static socket and the remote address are set up when the class loads, using remoteHost.
 * resolveHost can change the address later, but the sender keeps the address it was created with.
 * Creating the instance also redirects System.err, and System.out when the System logger has debug
 * on, into Logger calls.
 */
package unnamed;

import android.os.Build;
import android.provider.Settings;

import de.velmevel.is.facility.AAndroidResManager;

import java.io.PrintStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class RemoteConsole{
	private static InetAddress	remoteAddress						= null;
	private static DatagramSocket	socket										= null;
	public static String					multicastAddress					= "239.255.255.250";
	public static String					remoteHost								= "localhost";
	/**
	 * Static fields initialise in textual order, so this constructor runs before the static block
	 * below has created the socket.
	 */
	private static RemoteConsole	instance									= new RemoteConsole();
	protected UdpSendThread				sender										= null;
	private String								deviceId;
	protected String							prefix										= "";
	protected Logger							systemLogger							= null;
	protected String							deviceTag									= null;
	
	// static initializer
	static{
		try{
			socket = new DatagramSocket();
		}catch (SocketException e){
			e.printStackTrace();
		}
		resolveHost(remoteHost);
	}
	
	private RemoteConsole(){
		systemLogger = Logger.getLogger(System.class);
		// be sure to print early error in System.err to log
		System.setErr(new PrintStream(new StderrRedirect(RemoteConsole.this, "System.err")));
		// redirect system out if in debug mode
		if(systemLogger.debugOn){
			// This is decided once, at construction; turning debug on later does not redirect
			// System.out.
			System.setOut(new PrintStream(new StdoutRedirect(RemoteConsole.this, "System.out")));
		}
	}
	
	public static void resolveHost(String host){
		try{
			remoteAddress = InetAddress.getByName(host);
		}catch (UnknownHostException e){
		}
	}
	
	public void send(String line){
		if(line != null){
			// These reports happen only while Logger.debugEnabled is set.
			if(Logger.debugEnabled && socket == null){
				System.err.println("socket = null: " + line);
			}else if(Logger.debugEnabled && remoteAddress == null){
				System.err.println("url = null: " + line);
			}else{
				if(sender == null){
					// Created once and reused; it keeps the remoteAddress in effect at this
					// moment.
					sender = new UdpSendThread(remoteAddress, socket);
					sender.start();
				}
				// split at newline
				String[] split = line.split("\n");
				for(String string : split){
					// Each line gets its own prefix and is queued as a separate item.
					sender.enqueue(buildPrefix() + string);
				}
			}
		}
	}
	
	/**
	 * The tag is cached only once a device id is found; without one, the lookup runs again for
	 * every line.
	 */
	private String buildPrefix(){
		if(deviceTag != null){
			return deviceTag;
		}else{
			String did = readDeviceId();
			if(did == null){
				return "[" + prefix + "] [noDeviceIDFound] ";
			}else{
				// Later calls to setPrefix do not change the cached tag.
				deviceTag = "[" + prefix + "] [" + did + "] ";
				return deviceTag;
			}
		}
	}
	
	public static RemoteConsole getInstance(){
		return instance;
	}
	
	public void setPrefix(String prefix){
		// A null prefix is ignored and the current one is kept.
		if(prefix != null){
			this.prefix = prefix;
		}
	}
	
	private String readDeviceId(){
		if(deviceId != null){
			return deviceId;
		}
		// Falls back from ANDROID_ID to Build.ID and then to Build.MODEL; any exception returns
		// null without caching, so the next call tries again.
		try{
			deviceId = Settings.System.getString(AAndroidResManager.getI().getCtx().getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if(deviceId == null){
				deviceId = Build.ID;
			}
			if(deviceId == null){
				deviceId = Build.MODEL;
			}
			return deviceId;
		}catch (Exception e){
			return null;
		}
	}
	
}
