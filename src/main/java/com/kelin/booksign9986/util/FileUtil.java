/*
 * Small file helpers for three jobs: creating a file along with any missing parent folders,
 * deleting a tree depth-first, and moving a folder's entries into another folder. When moving, an
 * existing target of the same name is cleared first so the rename can take its place.
 */
package com.kelin.booksign9986.util;

import java.io.File;
import java.io.IOException;

/**
 * 文件操作工具类
 */
public class FileUtil {

	/**
	 * 创建新文件，父目录不存在时一并创建
	 */
	public static File createNewFile(String path) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		file.createNewFile();
		return file;
	}

	/**
	 * 删除文件或目录及其下所有内容
	 */
	public static void clearDir(File file) {
		// listFiles returns null for a plain file or a missing path, so the recursion stops there
		// and only deletes that entry.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				clearDir(child);
			}
		}
		file.delete();
	}

	/**
	 * 把 from 目录下的每一项移到 to 目录下，替换同名的已有内容
	 */
	public static void move(String from, String to) {
		File toDir = new File(to);
		toDir.mkdirs();
		File[] children = new File(from).listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			File dest = new File(toDir, child.getName());
			if (dest.exists()) {
				clearDir(dest);
			}
			child.renameTo(dest);
		}
	}
}
