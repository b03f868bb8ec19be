/*
 * Hashes strings or file contents with java.security.MessageDigest and renders the result as
 * lowercase hex, two characters per byte. Failures are absorbed and reported as a null result.
 */
package cn.jalsavel.util;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

/* 
 * 摘要算法
 */
public class DigestUtil {

	private static final String _hexDigits[] = {"0", "1", "2", "3", "4",
		"5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

	public static String toHex(byte byteArray[]) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++)
			sb.append(byteToHexString(byteArray[i]));

		return sb.toString();
	}

	private static String byteToHexString(byte b) {
		// Bytes are signed, so negatives are shifted by 256: -1 becomes 255, with d1 15 and d2 15,
		// giving 'ff'.
		int n = b;
		if (n < 0)
			n += 256;
		int d1 = n / 16;
		int d2 = n % 16;
		return _hexDigits[d1] + _hexDigits[d2];
	}

	public static String md5(String rawinfo) {
		return digest2(rawinfo, null);
	}
	
	public static String sha1(String rawinfo) {
		return digest2(rawinfo, "SHA-1");
	}
	
	/**
	 * @param alg 算法,为空时默认MD5
	 */
	public static String digest2(String rawinfo, String alg) {
		// A null or blank name falls back to MD5; the text is hashed as UTF-8, and an unknown
		// algorithm or null input leaves the result null.
		if (alg == null || alg.trim().isEmpty()) {
			alg = "MD5";
		}
		String result = null;
		try {
			result = new String(rawinfo);
			MessageDigest md = MessageDigest.getInstance(alg);
			result = toHex(md.digest(result.getBytes("utf-8")));
		}
		catch (Exception e) {
			
		}
		return result;
	}
	
	/**
	 * 获取文件摘要,默认为MD5
	 * @param algorithm 算法
	 *
	 */
	public static String digestFile(File file, String algorithm) {
		if (algorithm == null || algorithm.trim().isEmpty()) {
			algorithm = "MD5";
		}
		MessageDigest mdTemp;
		String result = null;
		try {
			mdTemp = MessageDigest.getInstance(algorithm);
			// The file is read in 8192-byte chunks, and the stream closes even on failure, which
			// prints a stack trace and returns null.
			try (FileInputStream fis = new FileInputStream(file)) {
				byte[] buffer = new byte[8192];
				int length = -1;
				while ((length = fis.read(buffer)) != -1) {
					mdTemp.update(buffer, 0, length);
				}
			}
			byte[] md = mdTemp.digest();  
			return toHex(md);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
