package com.BravaLio;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FileUtils {

	/**
	 * Lists the absolute paths of the pictures in the folder SavePicture writes to, oldest first;
	 * an empty list when the folder is missing or empty.
	 */
	public static List<String> ReadFromDir(Context context) {
		List<String> list = new ArrayList<String>();
		// For com.BravaLio the folder is Pictures/BravaLio, the one the tests fill.
		File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				context.getPackageName().replace("com.", ""));
		File[] files = path.listFiles();
		// listFiles gives null when the folder is missing or cannot be read.
		if (files == null)
			return list;

		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Equal times fall back to the name, so the order stays fixed.
				int byTime = Long.compare(a.lastModified(), b.lastModified());
				return byTime != 0 ? byTime : a.getName().compareTo(b.getName());
			}
		});
		for (File file : files)
			list.add(file.getAbsolutePath());
		return list;
	}
}
