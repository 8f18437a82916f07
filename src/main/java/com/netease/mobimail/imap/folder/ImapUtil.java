package com.netease.mobimail.imap.folder;

import android.util.Log;

import com.beetstra.jutf7.CharsetProvider;
import com.netease.mobimail.util.HtmlTextUtils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ImapUtil {
	// IMAP modified UTF-7 (RFC 3501 5.1.3), used for folder names on the wire
	private static final Charset MODIFIED_UTF7 = new CharsetProvider().charsetForName("X-MODIFIED-UTF-7");

	public static String quote(String raw) {
		return '"' + raw.replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"") + '"';
	}
	
	/**
	 * Decodes a folder name as the server sends it (modified UTF-7)
	 * @param raw folder name from LIST
	 * @return the name in unicode
	 */
	public static String decodeUtf7(String raw) {
		return new String(raw.getBytes(StandardCharsets.US_ASCII), MODIFIED_UTF7);
	}
	
	/**
	 * 编码IMAP文件夹名字
	 * @param raw 原始文件夹名字，对于INBOX直接返回，并且也假设传入的字符串包含unicode字符和unicode特殊字符以外的字符
	 * @return 将unicode字符编码，并保持unicode特殊字符以外的字符不变
	 */
	public static String encodeFolderName(String raw) {
		return "INBOX".equalsIgnoreCase(raw) ? raw : new String(raw.getBytes(MODIFIED_UTF7), StandardCharsets.US_ASCII);
	}
	
	public static String toSequenceSet(List<Long> list) {
		//存放连续区间的前段
		Long left;
		//存放当前连续区间的末尾元素
		Long previous;
		//存放要插入当前连续区间的新元素
		Long current;
		//需要返回的最终结果：一个字符串列表
		List<String> seqs = new ArrayList<String>();
		//对原始列表进行排序
		Collections.sort(list,new UidAscComparator());
		previous = list.get(0);
		left = previous;
		for( int i = 1; i < list.size() ; i ++ ) {
			current = list.get(i);
			if( current - previous > 1 ) {
				//发现新的区间
				if( !left.equals(previous)) {
					//出现了一个元素以上的区间
					seqs.add(left+":"+previous);
				} else {
					//只有单元素区间
					seqs.add(left.toString());
				}
				previous = current;
				left = current;
			}
			else
				previous = current;
		}
		
		//处理最后一个区间
		if(!left.equals(previous) ) {
			//出现了一个元素以上的区间
			seqs.add(left+":"+previous);
		} else {
			//只有单元素区间
			seqs.add(left.toString());
		}
		
		return HtmlTextUtils.join(seqs, ',');
	}
	
	/**
	 * 将形如1:3的字符串转化为包含1,2,3的数组列表
	 * 该方法不处理列表项非数字项
	 */
	public static List<Long> parseSequenceSet(String range) {
		ArrayList<Long> list = new ArrayList<Long>();
		if( range != null) {
			int idx = -1;
			try {
				idx = range.indexOf(':');
				if( idx > 0 ) {
					Long left = Long.parseLong(range.substring(0,idx)); //取出前半部分
					Long right = Long.parseLong(range.substring(idx+1)); //取出后半部分
					if( left < right ) { //对于1：3，则left<right
						while( left <= right) {
							list.add(left++);
						}
					} else { //对于3：1，则left>right
						while( left >= right) {
							list.add(left--);
						}
					}
				}
			}catch(NumberFormatException e) {
				Log.w("ImapUtil", "get range values failed, the range is " + range);
			}
		}
		return list;
	}
}
