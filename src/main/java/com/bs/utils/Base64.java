package com.bs.utils;

/**
 * Base64编码工具，标准字母表，带"="补位，不换行。
 */
public class Base64 {
	/**
	 * 把字节数组编码为Base64文本。
	 * 
	 * @param data 要编码的字节
	 * @return Base64文本
	 */
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
