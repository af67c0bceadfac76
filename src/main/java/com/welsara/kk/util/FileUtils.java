package com.welsara.kk.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * File helpers for the memory-log folder.
 */
public class FileUtils {

	/**
	 * Deletes the memory-log files in dir; a missing folder is left alone.
	 */
	public static void deleteFiles(String dir) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				file.delete();
			}
		}
	}

	/**
	 * The file's text, its lines joined, or "" when it cannot be read.
	 */
	public static String readText(String path) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
			StringBuilder text = new StringBuilder();
			for (String line; (line = in.readLine()) != null; ) {
				text.append(line);
			}
			return text.toString();
		} catch (IOException e) {
			return "";
		}
	}
}
