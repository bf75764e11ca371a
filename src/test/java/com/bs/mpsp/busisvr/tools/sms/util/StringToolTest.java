/*
 * Pins StringTool down with fixed inputs and exact outputs across replacing, splitting and
 * searching, HTML filtering and escaping, URL building, paragraph layout, UCS-2 and hex coding,
 * and number and id formatting.
 */
package com.bs.mpsp.busisvr.tools.sms.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class StringToolTest {

	@Test
	public void replacesSplitsAndSearches() {
		// Replacing a with aa in aaa gives six a's, so inserted text is not searched again.
		assertEquals("aaaaaa", StringTool.replace("aaa", "a", "aa"));
		assertEquals("a5b", StringTool.replace("a-b", "-", 5));
		// splitString drops empty pieces; with a limit of 2 the last piece keeps the rest, b,c,
		// without the trailing comma, while splitString1 keeps every empty piece.
		assertArrayEquals(new String[] { "a", "b" }, StringTool.splitString(",a,,b,", ","));
		assertArrayEquals(new String[] { "a", "b,c" }, StringTool.splitString("a,b,c,", ",", 2));
		assertArrayEquals(new String[] { "a", "", "", "b" }, StringTool.splitString1("a,,,b", ",", 10));
		assertArrayEquals(new String[] { "a", "", "b" }, StringTool.splitString1("a,,b", ",", 10));
		assertArrayEquals(new String[] { "a", "b" }, StringTool.splitToLines("a\rb"));
		assertEquals(1, StringTool.findStrings("abc", new String[] { "c", "b" }, 0));
		assertEquals(-1, StringTool.findStrings("abc", new String[] { "d" }, 0));
		assertEquals(1, StringTool.findStrNocase("xABc", "abc", 0));
		assertEquals(2, StringTool.fineSubStringByOrder(",a,b", ",", 1));
		assertEquals(1, StringTool.fineASCII("\u4f60a", 0));
		assertEquals("120", StringTool.leftTrim("00120", "0"));
		// From index 0 to 4 of " 42 x" the digits 42 come back without the blanks; the first two
		// chars of ab12 hold no digits, so null comes back.
		assertEquals("42", StringTool.getNumber(" 42 x", 0, 4));
		assertNull(StringTool.getNumber("ab12", 0, 2));
		assertEquals(2, StringTool.getNumberIndexNext("ab12", 0));
		assertEquals(2, StringTool.getNotNumberIndexNext("12ab", 0));
	}

	@Test
	public void filtersAndMakesHtml() {
		// The tags, the comment and the script with its content are removed, the space in a b is
		// dropped, &lt; turns into <, and a single CRLF stands where the newline and br were.
		assertEquals("ab\r\nc<", StringTool.filterHtmlTag(
				"<p>a b</p>\n<br>c<!-- x --><SCRIPT>y</script>&lt;"));
		assertEquals("a b\r\n", StringTool.filterHtmlTag1("a&nbsp;b<br>"));
		// Going the other way, the space becomes &nbsp;, the angle brackets, quote and ampersand
		// become entities, and CRLF becomes <BR>.
		assertEquals("a&nbsp;&lt;b&gt;<BR>&quot;&amp;", StringTool.makeHtmlString("a <b>\r\n\"&"));
	}

	@Test
	public void makesUrls() {
		String cur = "http://a.com/b/c.html";
		// Relative links resolve against the page c.html: ../ climbs out of b, a bare name stays
		// in b, a leading slash goes to the host root, and a full URL is kept as it is.
		assertEquals("http://a.com/d.html", StringTool.makeUrl(cur, "../d.html"));
		assertEquals("http://a.com/b/d.html", StringTool.makeUrl(cur, "d.html"));
		assertEquals("http://a.com/e.html", StringTool.makeUrl(cur, "/e.html"));
		assertEquals("http://x.y/z", StringTool.makeUrl(cur, "http://x.y/z"));
		assertEquals("a%3db%26c%24%25", StringTool.makeUrlString("a=b&c$%"));
	}

	@Test
	public void dealsWithParagraphs() {
		String text = "Title\r\nline one\r\nends here\u3002\r\n\r\nlast";
		// Line one is joined to the next line, which ends in the ideographic full stop, and the
		// later paragraphs open with U+3000. In dealForBlank1 the first line is joined and
		// indented too, and dealForBlank2 uses plain CRLF in place of </p> and follows the title
		// with a blank line.
		assertEquals("Title</p>\r\n\u3000line oneends here\u3002</p>\r\n\u3000last</p>\r\n",
				StringTool.dealForBlank(text));
		assertEquals("\u3000Titleline oneends here\u3002</p>\r\n\u3000last</p>\r\n",
				StringTool.dealForBlank1(text));
		assertEquals("Title\r\n \r\n\u3000line oneends here\u3002\r\n\u3000last\r\n",
				StringTool.dealForBlank2(text));
		assertEquals("\u3000one\r\n", StringTool.dealForBlank("one"));
		StringBuilder p = new StringBuilder();
		while (p.length() < 300) {
			p.append('x');
		}
		p.setCharAt(250, '\u3002');
		// With the full stop at index 250 the result is 251, just past it; with only a closing
		// quote at 100, the result is the whole length, 300.
		assertEquals(251, StringTool.findLastPEnd(p.toString()));
		p.setCharAt(250, 'x');
		p.setCharAt(100, '\u201d');
		assertEquals(300, StringTool.findLastPEnd(p.toString()));
	}

	@Test
	public void encodesAndDecodes() {
		byte[] high = StringTool.EncodeToUcsMsg("A\u4f60", true);
		byte[] low = StringTool.EncodeToUcsMsg("A\u4f60", false);
		// With true the high byte comes first, and with false the low byte; decoding ignores a
		// last odd byte, and a length of 3 reads just the first three bytes.
		assertArrayEquals(new byte[] { 0, 0x41, 0x4f, 0x60 }, high);
		assertArrayEquals(new byte[] { 0x41, 0, 0x60, 0x4f }, low);
		assertEquals("A\u4f60", StringTool.DecodeUcsMsg(high, true));
		assertEquals("A\u4f60", StringTool.DecodeUcsMsg(low, false));
		assertEquals("AB", StringTool.DecodeUcsMsg(new byte[] { 0, 0x41, 0x42 }, true));
		assertEquals("AB", StringTool.DecodeUcsMsg(new byte[] { 0, 0x41, 0x42, 0x43 }, 3, true));
		assertArrayEquals(new byte[] { 0, 1, 0, 'A', 0, 'b' },
				StringTool.toFlashUnicode("Ab".getBytes(StandardCharsets.US_ASCII), 2));
		assertEquals("abc", StringTool.DealWithGBCodeOfRequest("abc"));
		assertEquals("E4BDA0", StringTool.makeHexString("\u4f60", "UTF-8"));
		assertEquals("610A", StringTool.makeHexString("a\n", ""));
		assertArrayEquals(new byte[] { (byte) 0xE4, (byte) 0xBD, (byte) 0xA0 },
				StringTool.getFromHexString("E4BDA01"));
	}

	@Test
	public void makesNumbersAndIds() {
		assertEquals(12, StringTool.GetInt(" 12 ", 0));
		assertEquals(7, StringTool.GetInt("x", 7));
		assertEquals(123L, StringTool.getLong("123"));
		assertEquals(0L, StringTool.getLong("x"));
		// Numbers are padded with zeros, or longer ones cut to their first digits, so 12345
		// becomes 123; getBIDString writes 5 in binary, 101, padded to eight places.
		assertEquals("000042", StringTool.getIDString(42, 6));
		assertEquals("123", StringTool.getIDString(12345, 3));
		assertEquals("00000101", StringTool.getBIDString(5, 8));
		assertEquals("**7", StringTool.getIDStringAddLeft("7", 3, '*'));
		assertEquals("1234", StringTool.getIDStringAddLeft("1234", 3, '*'));
		assertEquals("7**", StringTool.getIDStringAddRight("7", 3, '*'));
		assertEquals("ab  ", StringTool.getIDStringAddRightByBinaryLength("ab", 4, ' '));
		assertEquals("abcd", StringTool.splitStr("abcdef", "-", 4));
		assertEquals("ab---", StringTool.splitStr("ab", "-", 5));
		assertNull(StringTool.splitStr("ab", "-", 0));
		assertTrue(StringTool.isNumString("0123"));
		assertFalse(StringTool.isNumString("12a"));
		assertTrue(StringTool.isNumStringWithDot("1.5"));
		assertFalse(StringTool.isNumStringWithDot("1,5"));
	}
}
