package mnc.drawmenot.Utilities;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** The device's network facts sent to the game server at login. */
public class Utils {

	/** The first non-loopback address, IPv4 or IPv6 as asked; "" when there is none. */
	public static String getIPAddress(boolean useIPv4) {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces()))
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					if (address.isLoopbackAddress())
						continue;
					String text = address.getHostAddress();
					boolean isIPv4 = text.indexOf(':') < 0;
					if (useIPv4 == isIPv4)
						return isIPv4 ? text : text.replaceAll("%.*", "").toUpperCase();
				}
		} catch (Exception e) {
			// no interfaces to read
		}
		return "";
	}

	/** The hardware address of the named interface as AA:BB:..., "" when unknown. */
	public static String getMACAddress(String interfaceName) {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (interfaceName != null && !nif.getName().equalsIgnoreCase(interfaceName))
					continue;
				byte[] mac = nif.getHardwareAddress();
				if (mac == null)
					return "";
				StringBuilder text = new StringBuilder();
				for (byte b : mac)
					text.append(text.length() > 0 ? ":" : "").append(String.format("%02X", b));
				return text.toString();
			}
		} catch (Exception e) {
			// no interfaces to read
		}
		return "";
	}
}
