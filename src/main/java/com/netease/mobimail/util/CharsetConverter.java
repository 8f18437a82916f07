package com.netease.mobimail.util;

import java.io.UnsupportedEncodingException;

/**
 * <p>
 * 本类主要用于对字符串的字符集进行转换操作
 * <p>
 */
public final class CharsetConverter {
	

	/**
	 * 字节数组转成ISO-8859-1字符串
	 * @param inBuffer 源字节数组
	 * @return 默认编码为ISO-8859-1的字符串
	 */
	public static String toLatin1String(byte[] inBuffer) {

		String false_lantin_one = null;

		try {
			// ISO-8859-1 maps each byte to one char in 0–255, so toLatin1Bytes gives back the same
			// bytes.
			false_lantin_one = new String(inBuffer, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset.
			false_lantin_one = new String(inBuffer);

		}

		return false_lantin_one;
	}
	
	/**
	 * ISO-8859-1字符串转成字节数组
	 * @param inBuffer 源字符串
	 * @return 编码为ISO-8859-1的字节数组
	 */
	public static byte[] toLatin1Bytes(String inBuffer) {
		byte[] bytes = null;
		try {
			bytes = inBuffer.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			bytes = inBuffer.getBytes();
		}
		return bytes;
	}

	/**
	 * 以GB2312为参考编码，模糊识别字节数组的字符集并转成字符串
	 * @param bufs 源字节数组
	 * @return 转换后的字符串
	 */
	public static String decodeGb2312(byte[] bufs) {
		// GB2312 is passed as the reference charset; the result is returned unchanged.
		String ret_string = NativeHelper.CharsetFuzzyIdentification(bufs, "GB2312");
		return ret_string;
	}
	
}
