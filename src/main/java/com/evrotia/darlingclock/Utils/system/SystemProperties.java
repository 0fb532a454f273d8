package com.evrotia.darlingclock.Utils.system;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads Android system properties (e.g. "ro.miui.ui.version.name") through getprop.
 */
public class SystemProperties {

	private static SystemProperties instance;

	public static synchronized SystemProperties getInstance() {
		if (instance == null) {
			instance = new SystemProperties();
		}
		return instance;
	}

	private SystemProperties() {
	}

	/** The property's value, or defaultValue when it is unset or empty. */
	public String get(String name, String defaultValue) throws IOException {
		// Each call starts a getprop process and blocks until its first line is read. An
		// IOException from exec or the read reaches the caller.
		Process process = Runtime.getRuntime().exec(new String[] { "getprop", name });
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		try {
			String line = reader.readLine();
			// Only the first output line is read; an unset property prints an empty line.
			if (line == null || line.trim().length() == 0) {
				return defaultValue;
			}
			return line.trim();
		} finally {
			// The reader is closed and the process destroyed even when the read throws.
			reader.close();
			process.destroy();
		}
	}
}
