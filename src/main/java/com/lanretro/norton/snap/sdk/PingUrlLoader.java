/*
 * Resolves the ping endpoint once per process and caches it in a static field. The first call
 * reads a text file at the root of external storage for a line of the form "ping = url" and keeps
 * the first match; if none is found it uses the built-in default. Later calls return the cached
 * value trimmed, so edits to the file take effect only after the process restarts.
 */
package com.lanretro.norton.snap.sdk;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class PingUrlLoader {
	
	private static String pingUrl = null;
	
	public static String getPingUrl() {
		if (pingUrl == null) {
			loadAddressFile();
		}
		return pingUrl.trim();
	}
	
	private static String matchUrlLine(String keyString, String line) {
		String result = null;
		String[] token = line.trim().split("=", 2);
		if (token.length == 2 && (token[0].trim().toLowerCase().equals(keyString))) {
			final String value = token[1].trim();
			if (value.toLowerCase().startsWith("http://") || value.toLowerCase().startsWith("ftp://")) {
				result = value;
			}
		}
		return result;
	}
	
	private static void applyDefaultUrl() {
		final String DEFAULT_PING_URL = "http://stats.pingservice.example/n/p";
		if (pingUrl == null) {
			pingUrl = DEFAULT_PING_URL;
		}
	}
	
	private static void loadAddressFile() {
    	File fileInfo = Environment.getExternalStorageDirectory();
        // Equivalent to the storage directory path joined with the file name.
        String fileName = fileInfo.getParent() + File.separator + fileInfo.getName() + File.separator + "symantecsnapaddress.txt";
        fileInfo = new File(fileName);
        if (fileInfo.exists() && fileInfo.isFile()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(fileInfo));
				String lineText;
				
						// Reads every line even after a match, but keeps only the first matching
						// one.
						while ((lineText = reader.readLine()) != null) {
							if (pingUrl == null) {
								pingUrl = matchUrlLine("ping", lineText);
							}
						}
				
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
					}
				}
				// Placed in finally so the default is applied when no line matched or when reading
				// failed.
				applyDefaultUrl();
			}
		} else {
			applyDefaultUrl();
		}
	}
}
