/*
 * Builds HTML for mail bodies from plain text and joins or splits editor text and quoted original
 * content. escapeHtml turns typed text into HTML and links URLs. wrapEditorContent either merges
 * that text into the original body through quoteIntoBody and insertTag, or wraps the raw editor
 * text in netease-editor tags ahead of the original. splitEditorContent takes such a tagged string
 * apart again. The class also joins lists, strips tags with Jsoup and builds escaped mailto links.
 */
package com.netease.mobimail.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * 
 * <p>
 * HTML文本处理工具类
 * </p>
 *
 */
public final class HtmlTextUtils {
	
	/**
	 * 用分割符把输入的字符串组连接成一个字符串
	 * @param list 输入的字符串数组
	 * @param delimiter 分隔符
	 * @return 以分割符分隔的字符串
	 */
	public static String join(List<String> list, final char delimiter) {
		// The delimiter goes only between tokens, so an empty list gives "" and ["a","b"] gives
		// "a,b".
		final StringBuilder builder = new StringBuilder();
		int i = 0;
		for (final String token : list) {
			if (i++ > 0) {
				builder.append(delimiter);
			}
			builder.append(token);
		}
		return builder.toString();
	}
	
	/**
	 * 用分隔符把输入的整型数组连接成一个字符串
	 * @param list 整型数组
	 * @param separator 分隔符
	 * @return 以分割符分隔的字符串
	 */
	public static String join(final int[] list, final char separator) {
		// Each int is converted to text and then passed to the List join, so both overloads format
		// the output the same way.
		final List<String> stringList = new ArrayList<String>();
		for (final int i : list) {
			stringList.add(String.valueOf(i));
		}
		return HtmlTextUtils.join(stringList, separator);
	}
	
	/**
	 * HTML转成纯文本
	 * @param html 源HTML字符串
	 * @return 源HTML字符串去除HTML后的文本字符串
	 */
	public static String stripHtml(final String html) {
		// Jsoup parses even malformed markup, and text() returns the visible text with tags
		// removed.
		Document doc = Jsoup.parse(html);
		String text = doc.text();
		
		return text;
	}
	
	/**
	 * 将某些特殊HTML符号转义
	 * @param text 源字符串
	 * @return 特殊HTML符号转义后的字符串
	 */
	public static String escapeHtml(final String text) {
		final StringBuilder builder = new StringBuilder();

		// Every second space in a run becomes &nbsp;, so "a   b" with three spaces becomes "a
		// &nbsp; b" and the browser keeps the width.
		boolean previousWasASpace = false;
		for (final char c : text.toCharArray()) {
			if (c == ' ') {
				if (previousWasASpace) {
					builder.append("&nbsp;");
					previousWasASpace = false;
					continue;
				}
				previousWasASpace = true;
			} else {
				previousWasASpace = false;
			}
			// A first space in a run falls through to the default case and is kept as a plain
			// space.
			switch (c) {
			case '<':
				builder.append("&lt;");
				break;
			case '>':
				builder.append("&gt;");
				break;
			case '&':
				builder.append("&amp;");
				break;
			case '"':
				builder.append("&quot;");
				break;
			case '\n':
				builder.append("<br>");
				break;
			// We have already take care of the space char above.
			case '\t':
				// A tab becomes three &nbsp; entities with plain spaces between them, about the
				// width of five spaces.
				builder.append("&nbsp; &nbsp; &nbsp;");
				break;
			default:
				builder.append(c);
			}
		}
		// Linking runs after escaping, so the anchor tags added here are not themselves escaped.
		return linkPattern.matcher(builder.toString()).replaceAll(
				"<a href=\"$1\">$1</a>");
	}
	
	/**
	 * HTML网络地址匹配
	 */
	private static final Pattern linkPattern = Pattern.compile("(?i)\\b((?:https?://|www\\d{0,3}[.]|[a-z0-9.\\-]+[.][a-z]{2,4}/)(?:[^\\s()<>]+|\\(([^\\s()<>]+|(\\([^\\s()<>]+\\)))*\\))+(?:\\(([^\\s()<>]+|(\\([^\\s()<>]+\\)))*\\)|[^\\s`!()\\[\\]{};:'\".,<>?«»“”‘’]))");

	/**
	 * 把编辑器内容包装成要发出的内容，三个参数分别是原始内容，新内容，是否引用
	 * 注意：引用时如果原始内容为空，则不拼接进来
	 * 
	 * @param originalContent 原始内容
	 * @param newContent 新内容
	 * @param quoteOld 是否引用
	 * @return 拼接后的内容
	 */
	public static String wrapEditorContent(String originalContent,
			String newContent, final boolean quoteOld) {
		// Without quoting, the editor text is escaped and placed at the start of the original
		// body. When quoting, it is wrapped raw in the editor tags instead.
		if (!quoteOld) { // 如果是不引用原信，则直接添加到原始内容上即可 
			newContent = HtmlTextUtils.quoteIntoBody(originalContent,
					HtmlTextUtils.escapeHtml(newContent), false);
		} else {
			if (originalContent != null) {
				StringBuilder sb = new StringBuilder();
				sb.append("<");
				sb.append("netease-editor");
				sb.append(">");
				sb.append(newContent);
				sb.append("</");
				sb.append("netease-editor");
				sb.append(">");
				sb.append(originalContent);
				newContent = sb.toString();
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append("<");
				sb.append("netease-editor");
				sb.append(">");
				sb.append(newContent);
				sb.append("</");
				sb.append("netease-editor");
				sb.append(">");
				newContent = sb.toString();
			}
		}
		return newContent;
	}
	
	/**
	 * 将编辑器内容和原始内容分开
	 * @param content 编辑器的内容
	 * @return 分离出的原始内容和新内容，第1个为新内容，第2个为原始内容
	 */
	public static String[] splitEditorContent(String content) {
		String[] ret = new String[2]; //returned value array
		// Without the end tag, the whole string is treated as the original content and ret[0]
		// stays null.
		if (-1 == content.indexOf("</netease-editor>")) { // 如果没有网易的私有标签，啥都不用做 
			ret[1] = content;
		} else { // 如果有网易的私有标签,先按结束标签分割 
			// The limit of 2 splits only at the first end tag, so any later tags remain part of
			// the original content.
			String[] temp = content.split("</netease-editor>", 2);
			ret[1] = temp[1];
			if(null != temp[0]) {
				if( temp[0].contains("<netease-editor>")) { //如果还包括开始标签，也再分割一下 
					String[] temp2 = temp[0].split("<netease-editor>", 2);
					ret[0] = temp2[1];
					//插入图片时会出现第一部分和第二部分邮件体中
					if (!(TextUtils.isEmpty(temp2[0])) && !TextUtils.isEmpty(ret[1])) {
						// Text found before the start tag is moved to the front of the original
						// part, but only when both pieces are non-empty.
						ret[1] = temp2[0] + ret[1];
					}
				} else {
					ret[0] = temp[0];
				}
			}
		
		}
		return ret;
	}

	/**
	 * 私有函数，提供给quoteIntoBody使用
	 * 本函数试图在给定的body/html中，找出第一个给定的tag, 把quote插入其内容开始的位置， 
	 * 如果指定应该引用，则把开始标签与结束标签之间的原内容放进引用区,如果tag为空，则简单的在开头加点东西就算。
	 * 例如:<blockquote style="">orig</blockquote>
	 */
	private static boolean insertTag(String orig, String quote, final boolean asQuote, StringBuilder content,
			String tag) {
		boolean hasTag = true;
		if ( TextUtils.isEmpty(tag))
		{
			content.append(quote);
			//里面建议不要添加新的<?>标签了
			if ( asQuote ) { 
				content.append("<blockquote style=\"margin:0px;padding-left:1ex;border-left:#ccc 1px solid\">");
			}
			content.append(orig);
			if ( asQuote ) {
				content.append("</blockquote>");
			}
		}
		String beginTag = String.format("<%s>", tag);
		String endTag = String.format("</%s>", tag);
		// Flag 2 is Pattern.CASE_INSENSITIVE, so a tag such as <BODY> also matches.
		Matcher m = Pattern.compile(beginTag, 2).matcher(orig);
		int insertPlace;
		if (m.find()) {
			// For "<html><body>hi</body></html>" and tag body, insertPlace is 6+6=12. The output
			// is "<html><body>", then the quote, then "hi" inside a blockquote, then
			// "</body></html>".
			insertPlace = orig.indexOf(m.group());
			// 如果没有找到，则不用插了
			if (-1 != insertPlace) {
				// 开始位置，需要插在开始标签之后
				insertPlace += beginTag.length();
				// 放开始标签之前的内容
				content.append(orig.substring(0, insertPlace));
				// 插入新文本
				content.append(quote);
				// 如果需要加引用
				if (asQuote) {
					m = Pattern.compile(endTag, 2).matcher(orig);
					if (m.find()) {
						int stopPlace = orig.indexOf(m.group());
						// 如果没找到或者找到的stop在起始点前面，则不用插引用标签了
						if (-1 == stopPlace || stopPlace < insertPlace) {
							content.append(orig.substring(insertPlace));
						} else {
							// 如果找到了结尾标签
							// 把原内容放进引用区
							content.append("<blockquote style=\"margin:0px;padding-left:1ex;border-left:#ccc 1px solid\">");
							content.append(orig.substring(insertPlace, stopPlace));
							content.append("</blockquote>");
							content.append(orig.substring(stopPlace));
						}
					} else {
						// 如果没找到结尾标签，则不加引用
						content.append(orig.substring(insertPlace));
					}
				} else {
					// 不需要引用
					content.append(orig.substring(insertPlace));
				}
			}

		} else {
			// 没找到给定的标签
			hasTag = false;
		}

		// When the tag is missing, nothing is appended, so the caller can retry with the same
		// builder.
		return hasTag;
	}

	/**
	 * 生成相关的引用文本
	 * 三个参数分别是原始内容（原邮件的内容），要插到中间的内容（编辑器的内容），是否引用原始内容
	 * 原始内容的是可能有多种形式，如：
	 * 直接的文本
	 * 带<html>的文本
	 * 带<body>的文本
	 * 带<html><body>的文本
	 * @return 相关的引用文本
	 */
	public static String quoteIntoBody(String orig, final String content, final boolean asQuote) {
		// An empty or null original returns the new content unchanged.
		String retString = content;
		// 如果原始的body为空，则直接作为新的body
		if (!TextUtils.isEmpty(orig)) {
			//把editor的内容插到body/html标签中
			StringBuilder sb = new StringBuilder();
			// 先尝试body
			boolean ok = insertTag(orig,content,asQuote,sb,"body");
			// 无法处理，再尝试html
			if(!ok) {
				// This retry relies on insertTag leaving sb empty after a failed match.
				ok = insertTag(orig, content, asQuote, sb, "html");
			}
			// 还不行再啥都不用加了，直接拼接即可
			if(!ok) {
				// With no tag, the quote is simply written before the original content.
				insertTag(orig, content, asQuote, sb, null);
			}
			retString = sb.toString();
		}
		return retString;
	}
	
	/**
	 * Make HTML tag 'mailto'
	 * @param name tag的在mailto下的显示名
	 * @param email 邮件地址
	 * @return <a href="mailto:email">name</a>
	 */
	public static String makeMailtoLink(String name, String email) {
		// Both the address and the display name are escaped before they go into the attribute and
		// the link text.
		return "<a href=\"mailto:" + encodeHtmlText(email) + "\">" + encodeHtmlText(name) + "</a>";
	}

	/**
	 * Unlike escapeHtml, this also escapes single quotes and leaves spaces, newlines and URLs as
	 * they are.
	 */
	private static String encodeHtmlText(String text) {
		if (text == null) {
			return null;
		}
		final StringBuilder builder = new StringBuilder(text.length());
		for (final char c : text.toCharArray()) {
			switch (c) {
			case '<':
				builder.append("&lt;");
				break;
			case '>':
				builder.append("&gt;");
				break;
			case '&':
				builder.append("&amp;");
				break;
			case '"':
				builder.append("&quot;");
				break;
			case '\'':
				builder.append("&#39;");
				break;
			default:
				builder.append(c);
			}
		}
		return builder.toString();
	}
	
}
