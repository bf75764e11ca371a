/*
 * Static string helpers: substring replacement, splitting on a multi-character delimiter, HTML tag
 * stripping and escaping, relative URL joining, fixed-width padding, two-byte character conversion
 * and hex encoding. Most methods are independent functions of their arguments. replace and
 * splitString are building blocks reused by filterHtmlTag, makeUrlString, splitToLines and the
 * dealForBlank family. The only shared state is sStaticEnd, set once in the static initializer and
 * read by haveEnd, which the dealForBlank methods call to decide whether a line closes a
 * paragraph.
 */
package com.bs.mpsp.busisvr.tools.sms.util;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * <p>
 * Title:字符串处理工具类.
 * </p>
 * <p>
 * Description:一些有用的函数以static的形式出现.
 * </p>
 */

public class StringTool {

	/** logger for this class */
	public static Logger logger = Logger
	.getLogger(StringTool.class);
	
	/**
	 * Set of characters that close a paragraph, assigned in the static block and read only by
	 * haveEnd. Each character is tested on its own, so order and duplicates do not matter.
	 */
	static  String sStaticEnd; //用语分段
	
	/////////////////////////////////////////////////////////////////////////////
	/**
	 * 构造器
	 */
	public StringTool()
	{

	}

	/**
	 * 把源字符串source中出现的outStr全部替换成inStr
	 * 
	 * @param source
	 *            源字符串
	 * @param outStr
	 *            被替换的字符串
	 * @param inStr
	 *            替换用字符串
	 * @return 返回替换后的字符串
	 */
	public static String replace(String source, String outStr, String inStr)
	{
		// Scans left to right with indexOf, copying the text between matches and adding inStr for
		// each match. Example: replace("a--b--", "--", "+") copies "a", adds "+", copies "b", adds
		// "+", and the tail is empty, giving "a+b+".
		int istart = 0;
		int iepos = -1;
		int outlen = outStr.length();

		String strNew = "";

		iepos = source.indexOf(outStr);

		// Returns the same instance when there is no match, so no new string is built.
		if (iepos == -1) {
			return source;
		}

		while (iepos != -1) {
			if (iepos > istart) {
				strNew += source.substring(istart, iepos);
			}
			strNew += inStr;

			// Resumes after the whole match, so overlapping occurrences are not replaced and
			// inserted text is never rescanned: replace("aaa", "aa", "x") gives "xa".
			istart = iepos + outlen;
			iepos = source.indexOf(outStr, istart);
		}
		strNew += source.substring(istart, source.length());

		return strNew;
	}

	/**
	 * 把源字符串source中出现的outStr全部替换成数值inValue
	 * 
	 * @param source
	 *            源字符串
	 * @param outStr
	 *            被替换的字符串
	 * @param inValue
	 *            替换用数值
	 * @return 返回替换后的字符串
	 */
	public static String replace(String source, String outStr, int inValue)
	{
		return replace(source, outStr, Integer.toString(inValue));
	}

	/////////////////////////////////////////////////////////////////////////////
	// 处理一些串的小方便
	/**
	 * 在string中提取从start开始算的len长度的数字串
	 * 
	 * @param string
	 *            整个字符串
	 * @param start
	 *            起始点
	 * @param len
	 *            长度
	 * @return 数字串。或者null。
	 */
	public static String getNumber(String string, int start, int len)
	{
		// substring is outside the try, so a start or len past the end throws instead of returning
		// null.
		String number = string.substring(start, start + len);

		try {
			number = number.trim();

			// The parsed value is discarded; parsing only checks the trimmed text. " 12 " returns
			// "12", and a leading sign is accepted. Text that is not a number, or is outside int
			// range, returns null.
			Integer.parseInt(number); // 仅校验是否为数字
			return number;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * splitString 分割字符串到多个部分
	 * 
	 * @param strInput
	 *            String
	 * @param m_strDivide
	 *            String
	 * @param maxCount
	 *            int
	 * @return String[]
	 */
	public static String[] splitString(String strInput, String m_strDivide,
			int maxCount)
	{

		// Works in two passes: the first counts non-empty fields to size the array, the second
		// fills it.
		if (strInput == null || m_strDivide == null)
			return null;

		// An empty delimiter cannot split anything, so the whole input comes back as the only
		// element.
		if (m_strDivide.length() == 0) { // 字串长度为零
			String strOut[] = new String[1]; // 返回唯一字串
			strOut[0] = strInput;
			return strOut;
		}

		int ipos, istart, j, k;
		int m_tmpCount = 0;

		// 计算需要分割的字串数
		ipos = 0;
		istart = 0;
		ipos = strInput.indexOf(m_strDivide); // 找到分隔字符串
		while (ipos != -1) {
			// A delimiter at the start, or two adjacent delimiters, produce empty fields that are
			// neither counted nor stored.
			if ((ipos - istart) > 0) { // 不是无效字串
				m_tmpCount++; // 计数加一
			}
			istart = ipos + m_strDivide.length(); // 记录下次开始位置
			ipos = strInput.indexOf(m_strDivide, istart); // 找到下个分隔符
		}

		// A last field counts only if text remains after the final delimiter. An empty input
		// therefore gives a zero-length array.
		if (istart <= strInput.length() - 1) { // 最后字段之后仍有内容则加计数
			m_tmpCount++;
		}
		// The count is capped at maxCount, so the array never has more than maxCount elements.
		int iResultCount = (m_tmpCount > maxCount ? maxCount : m_tmpCount);

		String strOut[] = new String[iResultCount];

		k = 0; // 从零开始记数
		istart = 0;
		ipos = strInput.indexOf(m_strDivide); // 找到分隔符位置
		// At most maxCount-1 fields are taken here. Whatever follows becomes the last element,
		// delimiters included. Example: ("a,b,c,d", ",", 2) gives {"a", "b,c,d"}.
		while (ipos != -1 && k < maxCount - 1) {
			if ((ipos - istart) > 0) { // 不是无效字串
				if (k == maxCount - 1) { // 最大数组达到,即最后一个字串中包含分隔字符串
					strOut[k] = strInput.substring(istart, strInput.length());
					return strOut;
				}
				strOut[k] = strInput.substring(istart, ipos); // 取前分隔字符串字串
				k++;
			}
			istart = ipos + m_strDivide.length(); // 记录下次开始位置
			ipos = strInput.indexOf(m_strDivide, istart); // 找到下个分隔符
		}
		if (k < iResultCount) {
			// 最后无分隔符
			if (istart <= strInput.length() - 1) {
				strOut[k++] = strInput
						.substring(istart, strInput.length());
				j = strOut[k - 1].length();
				// One trailing delimiter is stripped from that last element: ("a,b,c,", ",", 2)
				// first stores "b,c," and then shortens it to "b,c".
				if (j > m_strDivide.length()
						&& // 字串长大于分隔符长
				strOut[k - 1].substring(j - m_strDivide.length(), j)
						.compareTo(m_strDivide) == 0) { // 结尾是分隔字符串
					strOut[k - 1] = strOut[k - 1].substring(0, j
							- m_strDivide.length()); // 去除结尾分隔字符串
				}
			}
		}
		return strOut;
	}

	/**
	 * splitString 分割字符串为字串数组
	 * 
	 * @param strInput
	 *            String 输入字符串
	 * @param m_strDivide
	 *            String 分隔子字符串
	 * @return String[] 字符串数组
	 */
	public static String[] splitString(String strInput, String m_strDivide)
	{

		if (strInput == null || m_strDivide == null)
			return null;

		if (m_strDivide.length() == 0) { // 字串长度为零
			String strOut[] = new String[1]; // 返回唯一字串
			strOut[0] = strInput;
			return strOut;
		}

		// Same two-pass scheme without a cap. Example: (",a,,b,", ",") skips the empty fields at
		// positions 0, 3 and after the final comma, and returns {"a", "b"}.
		int ipos, istart, k;
		int m_tmpCount = 0;

		// 计算需要分割的字串数
		ipos = 0;
		istart = 0;
		ipos = strInput.indexOf(m_strDivide); // 找到分隔字符串
		while (ipos != -1) {
			if ((ipos - istart) > 0) { // 不是无效字串
				m_tmpCount++; // 计数加一
			}
			istart = ipos + m_strDivide.length(); // 记录下次开始位置
			ipos = strInput.indexOf(m_strDivide, istart); // 找到下个分隔符
		}

		if (istart <= strInput.length() - 1) { // 最后字段之后仍有内容则加计数
			m_tmpCount++;
		}
		int iResultCount = m_tmpCount;

		// The array is sized by the first pass, so both passes must skip exactly the same empty
		// fields.
		String strOut[] = new String[iResultCount];

		k = 0; // 从零开始记数
		istart = 0;
		ipos = strInput.indexOf(m_strDivide); // 找到分隔符位置
		while (ipos != -1) {
			if ((ipos - istart) > 0) { // 不是无效字串
				strOut[k] = strInput.substring(istart, ipos); // 取前分隔字符串字串
				k++;
			}
			istart = ipos + m_strDivide.length(); // 记录下次开始位置
			ipos = strInput.indexOf(m_strDivide, istart); // 找到下个分隔符
		}
		// 最后无分隔符
		if (istart <= strInput.length() - 1) {
			strOut[k++] = strInput.substring(istart, strInput.length());
		}
		return strOut;
	}

	/**
	 * findStrings 找到出现存在数组中的几个字串的第一个位置
	 * 
	 * @param strInput
	 *            String 输入字符串
	 * @param m_strFind
	 *            String[] 要找的字符串数组
	 * @param istart
	 *            int 查找开始位置
	 * @return int 位置
	 */
	public static int findStrings(String strInput, String[] m_strFind,
			int istart)
	{
		// m starts at the string length as a "not found" mark, because any real match index is
		// smaller. Example: ("x<a>y", {"<", ">"}, 0) returns 1.
		int n = strInput.length(); // 原字串长度
		int m = n;
		int ipos;
		for (int i = 0; i < m_strFind.length; i++) {
			ipos = strInput.indexOf(m_strFind[i], istart); // 查找子字串位置
			if (ipos != -1 && ipos < m) {
				m = ipos; // 记下最前位置
			}
		}
		return (m < n ? m : -1); // 没找到返回-1，否则返回最前位置
	}

	/**
	 * 在第一个字符串中找另一个字符串, 不分大小写
	 * 
	 * @param strInput
	 *            被找字符串
	 * @param m_strFind
	 *            要找的串
	 * @param istart
	 *            开始搜索的位置
	 * @return 找到返回在strInput中的位置，否则返回-1
	 */
	public static int findStrNocase(String strInput, String m_strFind,
			int istart)
	{
		// Both strings are lowercased with the default locale, and the index found in the
		// lowercased copy is returned as a position in strInput.
		String strTmp = strInput.toLowerCase();
		String strFind = m_strFind.toLowerCase();

		int ipos = strTmp.indexOf(strFind, istart);
		return (ipos);
	}

	/**
	 * 过滤掉HTML中的Tag标签，留下纯文本
	 * 
	 * @param strInput
	 *            HTML文本
	 * @return 纯文本
	 */
	public static String filterHtmlTag(String strInput)
	{

		if (strInput == null)
			return "";

		// All CRLF, LF and ASCII spaces are removed before tag stripping, so the only line breaks
		// in the result come from <br> tags that filterHtmlTag1 turns into CRLF.
		String str = strInput;
		// 去掉所有的回车换行
		str = replace(str, "\r\n", "");
		// CRLF is removed before LF. A lone CR is left in place.
		str = replace(str, "\n", "");
		// 去掉空格
		str = replace(str, " ", "");
		str = filterHtmlTag1(str);
		return str;
	}
	
	/**
	 * 过滤掉HTML中的Tag标签，留下纯文本
	 * 
	 * @param strInput
	 *            HTML文本
	 * @return 纯文本
	 */
	public static String filterHtmlTag1(String strInput)
	{

		if (strInput == null)
			return "";

		String strRet = "";
		
		// replace is case-sensitive, so only the exact lowercase "<br>" becomes CRLF.
		String str = replace(strInput, "<br>", "\r\n");

		// Positions found in the lowercase copy are applied to str. This makes the script check
		// case-insensitive, while comments and other tags are matched exactly.
		String strTmp = str.toLowerCase(); // 小写字母的副本,用于查找script标签
		// 制作标签数组
		String strTag[] = { "<", ">", "<!--", "-->", "<script", "/script>" };
		int npos = -1;
		// nlast holds the previous tag start; the loop stops if the next '<' is found at the same
		// position again.
		int nlast = -1; // 上次找到的标签位置，防止重复处理同一位置
		int istart = 0;
		// 查找标签
		npos = str.indexOf(strTag[0], istart);
		// Each pass copies the text before '<', then jumps istart past the end of a comment,
		// script block or ordinary tag.
		while (npos != -1 && npos != nlast) {
			if (npos > istart) {
				strRet += str.substring(istart, npos); // 连缀非tag部分
			}
			// 去除HTML标签部分
			if (str.indexOf(strTag[2], istart) == npos) { // 注释
				istart = str.indexOf(strTag[3], npos); // 找到结束位置
				// With no closing marker, istart is reset to the '<' and the loop ends, so the
				// rest of the text from '<' on is copied as plain text.
				if (istart == -1) {
					istart = npos;
					break;
				} else {
					istart += strTag[3].length();
				}
			} else if (strTmp.indexOf(strTag[4], istart) == npos) { // 脚本
				// The end marker is looked up in the lowercase copy, so "</SCRIPT>" also ends the
				// block. The whole block and its contents are dropped.
				istart = strTmp.indexOf(strTag[5], npos); // 找到结束位置
				if (istart == -1) {
					istart = npos;
					break;
				} else {
					istart += strTag[5].length();
				}
			} else {
				istart = str.indexOf(strTag[1], npos); // 找到结束位置
				if (istart == -1) {
					istart = npos;
					break;
				} else {
					istart += strTag[1].length();
				}
			}
			nlast = npos;
			npos = str.indexOf(strTag[0], istart);
		}

		// 保存紧随之后的非tag部分
		if (str.length() > istart) {
			strRet += str.substring(istart, str.length());
		}

		// After the tags are removed, tabs are deleted and a few character entities are decoded
		// back to their characters.
		strRet = replace(strRet, "\t", "");
		strRet = replace(strRet, "&gt;", ">");
		strRet = replace(strRet, "&lt;", "<");
		strRet = replace(strRet, "&nbsp;", " ");
		// The form with the semicolon must be replaced first. Otherwise "&nbsp;" would become a
		// space followed by a stray ';'.
		strRet = replace(strRet,"&nbsp"," ");
		strRet = replace(strRet, "&quot;", "\"");
		strRet = replace(strRet, "&middot;", "\u00b7");
		return strRet;
	}

	/**
	 * getNumberIndexNext 从序号istart开始查找strInput中数字串出现的位置
	 * 
	 * @param strInput
	 *            String
	 * @param istart
	 *            int
	 * @return int 返回在strInput中的位置
	 */
	public static int getNumberIndexNext(String strInput, int istart)
	{
		// Only ASCII '0' to '9' count as digits. Returns -1 when istart is at or past the end.
		int n = strInput.length(); // 原字串长度

		for (int i = istart; i < n; i++) {
			if (strInput.charAt(i) >= '0' && strInput.charAt(i) <= '9') {
				return i;
			}
		}
		return -1;
	}

	/**
	 * getNotNumberIndexNext 从序号istart开始查找strInput中非数字字符出现的位置
	 * 
	 * @param strInput
	 *            String
	 * @param istart
	 *            int
	 * @return int 返回在strInput中的位置
	 */
	public static int getNotNumberIndexNext(String strInput, int istart)
	{
		// Returns the first character outside ASCII '0' to '9', or -1 if the rest of the string is
		// all digits.
		int n = strInput.length(); // 原字串长度

		for (int i = istart; i < n; i++) {
			if (strInput.charAt(i) < '0' || strInput.charAt(i) > '9') {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 根据字串得到其整型值，有错或空则返回所default
	 * 
	 * @param strInt
	 *            int字串
	 * @return int型值
	 */
	public static int GetInt(String strInt, int Default)
	{
		if (strInt == null)
			return Default;

		// Trimmed before parsing, so " 42 " gives 42. Empty text, decimals and values outside int
		// range return Default.
		strInt = strInt.trim();

		try {
			Integer iTmp = Integer.valueOf(strInt);
			return iTmp.intValue();

		} catch (Exception e) {
			return Default;
		}
	}

	// 得到字符串的long形式
	public static long getLong(String sLongID)
	{
		// Any parse failure, including null, returns 0, which cannot be told apart from a real
		// "0". Text is not trimmed, so " 5" gives 0.
		long lID = 0;
		try {
			lID = Long.parseLong(sLongID);
		} catch (Exception e) {
			return 0;
		}
		return lID;
	}

	/**
	 * 产生一个指定长度的长ID,转换为字符串, 长度可以是12或者16, 12可以用于代理或者用户，16可以用户群或者单位
	 * 
	 * @param longID
	 *            long
	 * @param strLen
	 *            int
	 * @return String
	 */
	public static String getIDString(long longID, int strLen)
	{
		// Strings that are too long are cut at the right, keeping the leading digits: (1234567, 4)
		// gives "1234". Shorter ones get leading zeros: (42, 5) gives "00042".
		String strLongID = Long.toString(longID);
		// 判断longID的长度
		if (strLongID.length() > strLen)
			return strLongID.substring(0, strLen);
		else {
			String prefix = "";
			for (int i = 0; i < strLen - strLongID.length(); i++)
				prefix = prefix + "0";
			return prefix + strLongID; // 加上需要的前缀'0'
		}
	}
	
	/**
	 * DealWithGBCodeOfRequest 处理国标码
	 * 
	 * @return String
	 */
	public static String DealWithGBCodeOfRequest(String strGB) {
		if (strGB == null)
			return null;
		try {
			// Encoding as ISO-8859-1 turns each character up to 0xFF back into one byte. new
			// String then decodes those bytes with the platform default charset, rebuilding text
			// whose bytes had been read one byte per character.
			byte ba[] = strGB.getBytes("8859_1");
			String strName = new String(ba);
			return strName;
		} catch (Exception ex) {
			// If the charset is not supported, the input comes back unchanged.
			return strGB;
		}
	}

 
	
	/**
	 * 把原文转化为Html代码
	 * 
	 * @param str
	 *            原文
	 * @return 转化后的Html文字
	 */
	public static String makeHtmlString(String str)
	{

		if (str == null) {
			return "";
		}

		// Each input character is mapped once, so the '&' inside the entities written here is
		// never escaped again. Example: "a<b\r\n" gives "a&lt;b<BR>".
		StringBuffer sb = new StringBuffer(1024);
		int i;
		int len = str.length();
		for (i = 0; i < len; i++) {
			char c = str.charAt(i);
			// Every control char and the space, tab included, becomes "&nbsp;", except CR and LF.
			// CR is dropped and LF becomes "<BR>".
			if (c <= ' ' && c != '\r' && c != '\n') {
				sb.append("&nbsp;");
			} else if (c == '\n') {
				sb.append("<BR>");
			} else if (c == '\r') {
				// 回车忽略
			} else if (c == '"') {
				sb.append("&quot;");
			} else if (c == '&') {
				sb.append("&amp;");
			} else if (c == '>') {
				sb.append("&gt;");
			} else if (c == '<') {
				sb.append("&lt;");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 根据当前的url和相对url得到正确的url
	 * 
	 * @param curUrl
	 *            当前的url
	 * @param relUrl
	 *            相对于当前的url
	 * @return 合成后的url
	 */
	public static String makeUrl(String curUrl, String relUrl)
	{
		String retUrl = "";

		if (curUrl == null || relUrl == null) {
			return retUrl;
		}

		String teUrl = "";
		int nstart, nfind, i;
		int levelCount = 0;
		boolean bEnd = false;

		Vector vLevels = new Vector(10, 3);

		if (curUrl.indexOf("http://") == 0) {
			curUrl = curUrl.substring(7, curUrl.length());
		}
		nfind = curUrl.indexOf("/");

		if (nfind == -1) {
			nfind = curUrl.length();
			bEnd = true;
		}

		teUrl = "http://" + curUrl.substring(0, nfind);

		while (!bEnd) {
			nstart = nfind + 1;
			nfind = curUrl.indexOf("/", nstart);
			if (nfind == -1) {
				nfind = curUrl.length();
				bEnd = true;
				break;
			}
			String tmp = curUrl.substring(nstart, nfind);
			vLevels.addElement(tmp);
		}

		// 处理相对路径
		nstart = 0;
		levelCount = 0;
		bEnd = false;

		// url直接含有http://
		if (relUrl.indexOf("http://") == 0) {
			retUrl = relUrl;
			return retUrl;
		}

		// 根路径情况
		if (relUrl.indexOf("/") == 0) {
			retUrl = teUrl + relUrl;
			return retUrl;
		}

		// 寻找是否有向上返回的路径标志
		while (!bEnd) {
			// Counts every "../" found after the previous one. relUrl keeps only the text after
			// the last one: "../../x.html" gives levelCount 2 and "x.html".
			nfind = relUrl.indexOf("../", nstart);
			if (nfind == -1) {
				bEnd = true;
				relUrl = relUrl.substring(nstart, relUrl.length());
				break;
			}
			nstart = nfind + 3;
			levelCount++;
		}

		retUrl = teUrl;
		// 向上跳到正确层
		for (i = 0; i < vLevels.size() - levelCount; i++) {
			String tmp = (String) vLevels.elementAt(i);
			retUrl += "/" + tmp;
		}

		retUrl += "/" + relUrl;

		return retUrl;
	}

	/**
	 * 把给定的url里边的特殊字符替换掉
	 * 
	 * @param str 原url
	 * @return 转换后的url，空则返回""
	 */
	public static String makeUrlString(String str)
	{
		if (str == null || str.length() == 0)
			return "";
		// '%' is escaped first so the '%' of later escapes is not escaped again: "a=b%" becomes
		// "a=b%25", then "a%3db%25".
		str = replace(str, "%", "%25");
		str = replace(str, "&", "%26");
		str = replace(str, "=", "%3d");
		str = replace(str, "$", "%24");
		return str;
	}

	/**
	 * 找到最后一个"。"或者"”"之后的位置, 不超过200时返回整个字符串长度
	 * 
	 * @param str
	 * @return 段落结束位置
	 */
	public static int findLastPEnd(String str)
	{
		int end = 0;
		int tmp = 0;

		// end is the index just after the later of the last "。" and the last "”", or 0 if neither
		// is found.
		tmp = str.lastIndexOf("。");
		if (tmp != -1) {
			end = tmp + 1;
		}
		tmp = str.lastIndexOf("”");
		if (tmp != -1 && tmp >= end) {
			end = tmp + 1;
		}
		// A break point at or before 200 counts as too early, and the whole length is returned.
		// Example: a 300-character text whose last "。" is at 250 returns 251; if it is at 100,
		// returns 300.
		if (end <= 200) {
			end = str.length();
		}

		return end;
	}

	/**
	 * 用repeat把source补足到cnt长度, source过长则截断
	 * 
	 * @param source
	 * @param repeat
	 * @param cnt
	 * @return 处理后的字符串
	 */
	public static String splitStr(String source, String repeat, int cnt)
	{
		if (source == null || repeat == null)
			return null;
		// An equal length is returned first, so ("", x, 0) gives "" while other cases with cnt
		// below 1 give null.
		if (source.length() == cnt)
			return source;
		if (cnt < 1)
			return null;
		if (source.length() > cnt) {
			return source.substring(0, cnt);
		} else {
			String temp = "";
			int n;
			// repeat is appended once per missing character, so with a one-character repeat,
			// ("ab", "0", 4) gives "ab00".
			for (n = 1; n <= cnt - source.length(); n++) {
				temp = temp + repeat;
			}
			return source.concat(temp);
		}
	}
	
	// 得到字符串的int转换为二进制表示字符串
	public static String getBinaryString(int intVal){
		try{
			// Negative values give their 32-digit two's-complement form: -1 gives 32 ones.
			return Integer.toBinaryString(intVal);
		}catch(Exception e){
			return "0"; // 出错则设为0
		}
	}
	
	/**
	 * 产生一个指定长度的ID,转换为二进制字符串, 不足，则前面补0
	 * 
	 * @param intVal
	 *            int
	 * @param strLen
	 *            int
	 * @return String
	 */
	public static String getBIDString(int intVal, int strLen)
	{
		// Left-pads with '0' but never truncates: (5, 4) gives "0101", and a negative value keeps
		// all 32 digits.
		String binID = getBinaryString(intVal);
		return getIDStringAddLeft(binID, strLen, '0');
	}
	
	/**
	 * 产生一个指定长度的ID,转换为字符串, 长度分别可以是10,12,16,32, 不足，则后面补append
	 * 
	 * @param strID
	 *            String
	 * @param strLen
	 *            int
	 * @param append
	 *            char
	 * @return String
	 */
	public static String getIDStringAddRight(String strID, int strLen, char append)
	{
		// 判断strID的长度
		String suffix = "";
		// Pads on the right up to strLen characters. A longer strID is returned unchanged: ("ab",
		// 5, '#') gives "ab###".
		for (int i = 0; i < strLen - strID.length(); i++)
			suffix = suffix + append;
		return strID + suffix; // 加上需要的后缀append
	}
	
	/**
	 * 产生一个指定长度的ID,转换为字符串, 长度分别可以是10,12,16,32, 不足，则后面补append, 按照字节长度进行补位
	 * 
	 * @param strID
	 *            String
	 * @param strLen
	 *            int
	 * @param append
	 *            char
	 * @return String
	 */
	public static String getIDStringAddRightByBinaryLength(String strID, int strLen, char append)
	{
		if(strID == null)
			return "";
		// 判断strID的长度
		String suffix = "";
		// Length is counted in bytes of the platform default charset, so multi-byte characters
		// need fewer pad characters. Under UTF-8, a three-byte character with strLen 5 gets two
		// pads.
		for (int i = 0; i < strLen - strID.getBytes().length; i++)
			suffix = suffix + append;
		return strID + suffix; // 加上需要的后缀append
	}
	
	/**
	 * 产生一个指定长度的ID,转换为字符串, 长度不可以是超过原来的长度, 不足，则前面补append
	 * 
	 * @param strID
	 *            String
	 * @param strLen
	 *            int
	 * @param append
	 *            char
	 * @return String
	 */
	public static String getIDStringAddLeft(String strID, int strLen, char append)
	{
		// 判断strID的长度
		String prefix = "";
		// Pads on the left and never truncates; a strID longer than strLen is returned as is.
		for (int i = 0; i < strLen - strID.length(); i++)
			prefix = prefix + append;
		return prefix + strID; // 加上需要的前缀append
	}
	
	
	/**
	 * 按照字符去除字符串的头部分内容
	 * @param source
	 * @param trim 可去除的字符集合
	 * @return 去除后的字符串
	 */
	public static String leftTrim( String source, String trim)
	{
		// trim is a set of characters. Characters are skipped from the left until one is not in
		// the set: ("00120", "0") gives "120".
		int n = 0;
		int iStrLen = source.length();
		int iTrimLen = trim.length();
		if( iTrimLen == 0)
			return source;	//可去除字符串为空

		boolean bFound = false;
		for( n=0; n < iStrLen; n++)
		{
			bFound = false;
			for( int i=0; i< iTrimLen; i++)
			{
				if( source.charAt(n) == trim.charAt(i) )
				{
					bFound = true;
					break;
				}
			}
			if( bFound == false)
				break;
		}
		// When every character is in the set, n reaches the length and the result is "".
		if( n >= iStrLen)
			return "";
		else
			return ( source.substring(n, iStrLen ) );
	}
	
	/**
	 * DecodeUcsMsg 把UCS码转化为Java式String处理
	 * 
	 * @param m_Msg
	 *            byte[] 短信内容
	 * @param bHighFirst
	 *            boolean 为true时高字节在前
	 * @return String
	 */
	public static String DecodeUcsMsg(byte m_Msg[], boolean bHighFirst)
	{

		int iMsgLen = m_Msg.length;
		// (len+1)/2 leaves room for one char per byte pair plus a lone trailing byte when the
		// length is odd.
		char cTmp[] = new char[(iMsgLen + 1) / 2]; // 连接后的串
		int chars = 0; // char 项记数

		for (int i = 0; i < iMsgLen; i += 2) {
			if (i == iMsgLen - 1) // 仅存一个字节时
			{
				cTmp[chars] = (char) m_Msg[i];
				chars++;
			} else { // 多字节拼接为双字节
				byte bHigh, bLow;
				if (bHighFirst) // 高字节在前
				{
					bHigh = m_Msg[i];
					bLow = m_Msg[i + 1];
				} else {
					bHigh = m_Msg[i + 1];
					bLow = m_Msg[i];
				}

				// The masks are needed because Java bytes are signed. Without & 0xff, a low byte
				// of 0x80 would sign-extend and overwrite the high bits. Example: bytes {0x4E,
				// 0x2D} with high byte first give char 0x4E2D.
				char c1 = (char) ((bHigh << 8) & 0xff00);
				char c2 = (char) (bLow & 0xff);
				cTmp[chars] = (char) (c1 + c2);
				chars++;
			}
		}
		String strMsg = new String(cTmp, 0, chars);
		return strMsg;
	}

	/**
	 * 把UCS码转化为Java式String处理
	 * 
	 * @param m_Msg
	 *            byte[] 短信内容
	 * @param maxLen
	 *            int 最大处理长度
	 * @param bHighFirst
	 *            boolean 为true时高字节在前
	 * @return String
	 */
	public static String DecodeUcsMsg(byte m_Msg[], int maxLen, boolean bHighFirst)
	{

		int iMsgLen = m_Msg.length;
		// maxLen applies only when it is between 0 and the array length. A negative or larger
		// value decodes the whole array. An odd maxLen leaves the last byte to be decoded alone.
		if( maxLen < iMsgLen && maxLen >= 0)
			iMsgLen = maxLen;
		char cTmp[] = new char[(iMsgLen + 1) / 2]; // 连接后的串
		int chars = 0; // char 项记数

		for (int i = 0; i < iMsgLen; i += 2) {
			if (i == iMsgLen - 1) // 仅存一个字节时
			{
				cTmp[chars] = (char) m_Msg[i];
				chars++;
			} else { // 多字节拼接为双字节
				byte bHigh, bLow;
				if (bHighFirst) // 高字节在前
				{
					bHigh = m_Msg[i];
					bLow = m_Msg[i + 1];
				} else {
					bHigh = m_Msg[i + 1];
					bLow = m_Msg[i];
				}
				char c1 = (char) ((bHigh << 8) & 0xff00);
				char c2 = (char) (bLow & 0xff);
				cTmp[chars] = (char) (c1 + c2);
				chars++;
			}
		}
		String strMsg = new String(cTmp, 0, chars);
		return strMsg;
	}

	/**
	 * EncodeToUcsMsg 把Java式String转化为UCS码
	 * 
	 * @param strMsg
	 *            String
	 * @param bHighFirst
	 *            boolean 为true时高字节在前
	 * @return byte[]
	 */
	public static byte[] EncodeToUcsMsg(String strMsg, boolean bHighFirst)
	{

		int iMsgLen = strMsg.length();
		// Each UTF-16 code unit becomes exactly two bytes, so the output is twice the string
		// length. For even-length input, DecodeUcsMsg with the same flag reverses this.
		byte bTmp[] = new byte[iMsgLen * 2];

		for (int i = 0; i < iMsgLen; i++) {
			char c = strMsg.charAt(i);
			byte bLow = (byte) (c & 0x00ff);
			byte bHigh = (byte) ((c & 0xff00) >> 8);
			if (bHighFirst) {
				bTmp[i * 2] = bHigh;
				bTmp[i * 2 + 1] = bLow;
			} else {
				bTmp[i * 2] = bLow;
				bTmp[i * 2 + 1] = bHigh;
			}
		}

		return bTmp;
	}

	/**
	 * fineSubStringByOrder 在原字符串中找到子串出现序号为m_nOrder的开始位置
	 * 
	 * @param strInput
	 *            String
	 * @param m_strFind
	 *            String
	 * @param m_nOrder
	 *            int 序号
	 * @return int 找不到则返回-1,否则非负整数
	 */
	public static int fineSubStringByOrder(String strInput, String m_strFind,
			int m_nOrder)
	{
		// 参数正确性判断
		if (strInput == null || m_nOrder < 0) {
			return -1;
		}
		// 循环查找
		int intLoop = -1;
		// m_nOrder is zero-based: the loop runs m_nOrder+1 times, and 0 means the first
		// occurrence. Matches do not overlap: ("aaaa", "aa", 1) returns 2.
		int intPos = -1;
		int intStart = 0;
		while (intLoop != m_nOrder) {
			intPos = strInput.indexOf(m_strFind, intStart);
			if (intPos == -1) { // 没有找到
				return -1;
			} else {
				intStart = intPos + m_strFind.length(); // 记录下次开始查找位置
			}
			intLoop++;
		}

		return intPos;
	}

	/**
	 * fineASCII 找出第一个单字节(小于0xFF)字符位置
	 * 
	 * @param strInput
	 *            String
	 * @param istart
	 *            int
	 * @return int
	 */
	public static int fineASCII(String strInput, int istart)
	{
		if (strInput == null || istart < 0) { // 参数错
			return -1;
		}

		int n = strInput.length(); // 原字串长度
		for (int i = istart; i < n; i++) { // 遍历所有字符
			// Only code units below 0xFF match, so 0xFF itself is skipped.
			if (strInput.charAt(i) < 0xFF) {
				return i;
			}
		}
		return -1;
	}

	//------------------------处理段落内容，去除多余一行一段中空行或分段---------------------------
	public static String dealForBlank(String info){
		String content = info;
		String out = "";
		String temp = null;
		
		// A single pass halves runs of full-width spaces: two become one, and four become two.
		content = replace( content, "　　", "　");
		
        // Splits on CRLF and falls back to LF when CRLF gives only one line. splitString drops
        // empty lines.
        String[] lines = splitString( content, "\r\n");
        if( lines == null)
            return content;
        if( lines.length == 1)
        	lines = splitString(content, "\n");

        out = "";		
		boolean lastWasParagraphStart = true;//最近是否为段落开始

		for(int i=0; i< lines.length; i++){
			// trim removes only characters up to ' ', so a leading full-width space survives. The
			// indexOf checks below use it to avoid adding a second indent.
			temp = lines[i].trim();
			int len = temp.length();
			
			if (len == 0)
				continue;

			// Input with a single line gets one full-width indent and a trailing CRLF.
			if (lines.length == 1){
				out += "　";
				out += temp;
				out += "\r\n";
				return out;
			}
			
			if( i == 0 && !haveEnd(temp)){// 首行
				out += temp;
				out += "</p>\r\n";
				lastWasParagraphStart = true;
			} else if (i != (lines.length - 1) && // 非尾段
					   !haveEnd(temp)){
				// Lines without an ending character are joined to the next with no separator. The
				// indent is added only at the start of a paragraph.
				if( lastWasParagraphStart && temp.indexOf( "　") != 0)
					out += "　";
				out += temp;
				lastWasParagraphStart = false;
			} else {//尾段
				if( lastWasParagraphStart && temp.indexOf( "　") != 0)
					out += "　";
				out += temp;
				out += "</p>\r\n";
				lastWasParagraphStart = true;
			}
		}
		
		return out;
	}
	
	/**
	 * 段落处理，首行不作特殊处理
	 */
	public static String dealForBlank1(String info){
		String content = info;
		String out = "";
		String temp = null;
		
		content = replace( content, "　　", "　");
		
        String[] lines = splitString( content, "\r\n");
        if( lines == null)
            return content;
        if( lines.length == 1)
        	lines = splitString(content, "\n");
        
		out = "";
		boolean lastWasParagraphStart = true;//最近是否为段落开始
        	for(int i=0; i< lines.length; i++){
    			temp = lines[i].trim();
    			int len = temp.length();
    			
    			if (len == 0)
    				continue;
    			
    			if (lines.length == 1){
    				out += "　";
    				out += temp;
    				out += "\r\n";
    				return out;
    			}
    			
    			if( i == (lines.length - 1) || // 尾段
    			   haveEnd(temp)){
 
    				if( lastWasParagraphStart && temp.indexOf( "　") != 0)
    					out += "　";
    				out += temp;
    				out += "</p>\r\n";
    				lastWasParagraphStart = true;
    			} 
    			else {//非尾段
    				if( lastWasParagraphStart && temp.indexOf( "　") != 0){ 
    					out += "　";
    				}
    				out += temp;
    				lastWasParagraphStart = false;
				}
			}
        
        return out;
    }

	//判断行尾是否结束段落--判断尾字
	static boolean haveEnd(String temp)
	{
		boolean b = false;
		// The last character of temp is compared with each character of sStaticEnd. An empty temp
		// would fail at charAt(-1); callers skip empty lines first. Null returns false.
		int lenEnd = sStaticEnd.length();
		if (temp != null){	
			char endch = temp.charAt( temp.length()-1);
			for( int i=0; i < lenEnd; i++)
			{
				if( sStaticEnd.charAt(i) == endch){
					b=true;
					break;
				}
				else
					b=false;
			}
		}
		
		return b;
	}
	
	
	static {
		
		// 段落结束字符
		sStaticEnd = ":.。?!？！：:\u3000」”";
		
	}
	
	/**
	 * Works like the capped splitString, except that empty fields between delimiters are kept.
	 */
	public static String[] splitString1(String strInput, String m_strDivide,
			int maxCount)
	{

		if (strInput == null || m_strDivide == null)
			return null;

		if (m_strDivide.length() == 0) { // 字串长度为零
			String strOut[] = new String[1]; // 返回唯一字串
			strOut[0] = strInput;
			return strOut;
		}

		int ipos, istart, j, k;
		int m_tmpCount = 0;

		// 计算需要分割的字串数
		ipos = 0;
		istart = 0;
		ipos = strInput.indexOf(m_strDivide); // 找到分隔字符串
		while (ipos != -1) {
			// The distance is never negative, so every delimiter adds a field: ("a,,b", ",", 5)
			// gives {"a", "", "b"}. A delimiter at the end adds no empty last field: "a," gives
			// {"a"}.
			if ((ipos - istart) >= 0) { // 空字串也计入
				m_tmpCount++; // 计数加一
			}
			istart = ipos + m_strDivide.length(); // 记录下次开始位置
			ipos = strInput.indexOf(m_strDivide, istart); // 找到下个分隔符
		}

		if (istart <= strInput.length() - 1) { // 最后字段之后仍有内容则加计数
			m_tmpCount++;
		}
		int iResultCount = (m_tmpCount > maxCount ? maxCount : m_tmpCount);

		String strOut[] = new String[iResultCount];

		k = 0; // 从零开始记数
		istart = 0;
		ipos = strInput.indexOf(m_strDivide); // 找到分隔符位置
		while (ipos != -1 && k < maxCount - 1) {
			if ((ipos - istart) >= 0) { // 空字串也计入
				if (k == maxCount - 1) { // 最大数组达到,即最后一个字串中包含分隔字符串
					strOut[k] = strInput.substring(istart, strInput.length());
					return strOut;
				}
				strOut[k] = strInput.substring(istart, ipos); // 取前分隔字符串字串
				k++;
			}
			istart = ipos + m_strDivide.length(); // 记录下次开始位置
			ipos = strInput.indexOf(m_strDivide, istart); // 找到下个分隔符
		}
		if (k < iResultCount) {
			// 最后无分隔符
			if (istart <= strInput.length() - 1) {
				strOut[k++] = strInput
						.substring(istart, strInput.length());
				j = strOut[k - 1].length();
				if (j > m_strDivide.length()
						&& // 字串长大于分隔符长
				strOut[k - 1].substring(j - m_strDivide.length(), j)
						.compareTo(m_strDivide) == 0) { // 结尾是分隔字符串
					strOut[k - 1] = strOut[k - 1].substring(0, j
							- m_strDivide.length()); // 去除结尾分隔字符串
				}
			}
		}
		return strOut;
	}

	// 段落处理，首行无结束符时作为小标题单独成段，段尾使用换行
	public static String dealForBlank2(String info)
	{
		String content = info;
		String out = "";
		String temp = null;
		
		content = replace( content, "　　", "　");
		
        String[] lines = splitString( content, "\r\n");
        if( lines == null)
            return content;
        if( lines.length == 1)
        	lines = splitString(content, "\n");

        out = "";		
		boolean lastWasParagraphStart = true;//最近是否为段落开始

		// bfirst is cleared after the first non-empty line, because empty lines continue before
		// reaching the reset.
		boolean bfirst = true; // 小标题

		for(int i=0; i< lines.length; i++){
			temp = lines[i].trim();
			int len = temp.length();
			
			if (len == 0)
				continue;

			if (lines.length == 1){
				out += "　";
				out += temp;
				out += "\r\n";
				return out;
			}
			
			if( bfirst && !haveEnd(temp)){// 首行
				out += temp;
				out += "\r\n";
				out += " \r\n";
				lastWasParagraphStart = true;
			} else if (i != (lines.length - 1) && // 非尾段
					   !haveEnd(temp)){
				if( lastWasParagraphStart && temp.indexOf( "　") != 0)
					out += "　";
				out += temp;
				lastWasParagraphStart = false;
			} else { //尾段
				if( lastWasParagraphStart && temp.indexOf( "　") != 0)
					out += "　";
				out += temp;
				out += "\r\n";
				lastWasParagraphStart = true;
			}
			bfirst = false;
		}
		
		return out;
	}
	
	/**
	 * 判断一个字符串是否为数字字符
	 * */
	public static boolean isNumString(String temp){
		// An empty string returns true because the loop never runs. Only ASCII digits are
		// accepted, with no sign.
		boolean isnum = true;
		for( int i=0; i<temp.length(); i++){
            if( temp.charAt(i) <= '9' && temp.charAt(i) >= '0')
                isnum = true;
            else{
                isnum = false;
                break;
            }
		}        
        return isnum;
	}
	
	/**
	 * 和上面相似,判断字符串除了可以含有0-9,还可以含有点号
	 * */
	public static boolean isNumStringWithDot(String temp){
		// Dots may appear any number of times, so "1.2.3" and "." both return true.
		boolean isnum = true;
		for( int i=0; i<temp.length(); i++){
            if(( temp.charAt(i) <= '9' && temp.charAt(i) >= '0') || temp.charAt(i)=='.')
                isnum = true;
            else{
                isnum = false;
                break;
            }
		}        
        return isnum;
	}

	/**
	 * 切分字符串到每一行
	 * @param info
	 * @return 行数组
	 */
	public static String[] splitToLines(String info){
		// Tries CRLF, then CR, then LF, keeping the first split that gives more than one line.
		// Empty lines are dropped.
		String[] lines = splitString(info,"\r\n");
		if( lines == null)
			return lines;
		if( lines.length == 1)
			lines = splitString( info, "\r");
		if( lines.length == 1)
			lines = splitString( info,"\n");
		
		return lines;
	}
	
	// 转化为可以提供给Flash显示的编码数据，即Unicode格式
	// 对于这个字符串里边必须是gb的格式。
	public static byte[] toFlashUnicode(byte[] gbStr, int len ){
		
	    // The first len bytes are decoded with the platform default charset, so the input must be
	    // in that charset to decode correctly.
	    String tmp = new String(gbStr,0, len);
	    byte[] unicodeStr = null;

	    try{
	    	// UnicodeBigUnmarked is UTF-16 big-endian without a byte-order mark, two bytes per
	    	// code unit.
	    	unicodeStr = tmp.getBytes( "UnicodeBigUnmarked");
	    }catch(Exception ex){
	    	logger.error("toFlashUnicode() " + ex.toString());
	    	return null;
	    }
	    	
	    // A two-byte header 0x00 0x01 is placed before the text, so the result length is 2 + the
	    // encoded length.
	    byte[] h = new byte[unicodeStr.length+2];
	    h[0]=0;
	    h[1]=1;//添加文件开头
	    
	    for(int i=0;i<unicodeStr.length;i++){
	        h[i+2] = unicodeStr[i];
	    }
	    return h;
	}
	
	/**
     * 把字符串转成HEX形式的字符串
     */
    public static String makeHexString(String src, String encoding) {
    	String retVal = "";
    	try {
    		byte[] srcBytes;
	    	// A null or empty encoding falls back to the platform default charset.
	    	if( encoding == null || encoding.length() == 0)
	    		srcBytes = src.getBytes();
	    	else
	    		srcBytes = src.getBytes(encoding);
	        for(int i=0; i < srcBytes.length; i++)
	        {
	            // toHexString sign-extends negative bytes, so (byte)0xC4 gives "ffffffc4". Only
	            // the last two digits are kept, and single digits get a leading zero.
	            String einchar = Integer.toHexString(srcBytes[i]);
	            if ( einchar.length() < 2 )
	            	einchar = "0" + einchar;
	            else if ( einchar.length() > 2 )
	            	einchar = einchar.substring(einchar.length()-2, einchar.length());
	            retVal += einchar;
	        }
	        retVal = retVal.toUpperCase();
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		logger.error("makeHexString " + encoding + "--" + ex.toString());
    	}
    	// After an exception, the hex built so far is returned. It is empty when the encoding is
    	// not supported.
    	return retVal;
    }

    //////////////////////////////////////////////////////////////////////
    /**
    * 把Hex字串变成数组形式
    * @param  strHex   要转化的HEX字串
    * @return 返回变成的二进制数组
    */
    public static byte[] getFromHexString( String strHex)
    {
    	// An odd last character is ignored, and each pair is parsed as base 16 in either case.
    	int byteCount = strHex.length() / 2;
    	byte bData[] = new byte[byteCount];
    	try
    	{
    		for( int i = 0; i < byteCount; i++)
    		{    		
        		// Values above 0x7F wrap when cast to byte: "FF" gives -1.
        		byte b = (byte)Integer.parseInt( strHex.substring( i*2, i*2+2), 16);
        		bData[i] = b;    		
    		}
    	}
    	catch( Exception ex)
    	{
    		// A bad pair stops the loop. Bytes already parsed are kept and the rest stay 0, so
    		// "41zz" gives {0x41, 0}.
    		logger.error( "getFromHexString :" + strHex + "-" + ex.toString());
    	}
    	return bData;
    }
    
	
}
