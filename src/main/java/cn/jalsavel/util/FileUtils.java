/*
 * Deletes a file, returning false if it is null, missing or undeletable.
 */
package cn.jalsavel.util;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

	public static boolean delete(File file) {
		return file != null && file.exists() && file.delete();
	}
}
