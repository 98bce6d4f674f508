/*
 * Stand-in for the maker's licence library (com.lyubin.commons.security), which cannot be had: a stable id of this
 * computer, made from its host name and its first hardware address.
 */
package com.lyubin.commons.security.system;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;

public class UID {

	private static String uid;

	public static synchronized String get() {
		if (uid == null) {
			StringBuilder sb = new StringBuilder();
			try {
				sb.append(InetAddress.getLocalHost().getHostName());
				for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
					byte[] mac = ni.getHardwareAddress();
					if (mac != null && mac.length > 0 && !ni.isLoopback()) {
						for (byte b : mac) {
							sb.append(String.format("%02x", b));
						}
						break;
					}
				}
			} catch (Exception ignore) {
				// what could be read is enough
			}
			try {
				byte[] hash = MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes("UTF-8"));
				StringBuilder id = new StringBuilder();
				for (int i = 0; i < 8; i++) {
					if (i > 0 && i % 2 == 0) {
						id.append('-');
					}
					id.append(String.format("%02X", hash[i]));
				}
				uid = id.toString();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return uid;
	}
}
