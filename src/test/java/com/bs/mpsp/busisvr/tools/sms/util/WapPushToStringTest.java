/*
 * Checks that getWapPush cuts the WapPushUtil body into Base64 parts of at most 140 bytes, for
 * URLs from 20 to 500 characters.
 */
package com.bs.mpsp.busisvr.tools.sms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Base64;
import org.junit.Test;

public class WapPushToStringTest {

	@Test
	public void getWapPushMakesSmsSizedPartsOfTheBody() {
		for (int length : new int[] { 20, 233, 240, 500 }) {
			StringBuilder url = new StringBuilder("http://a.cn/");
			while (url.length() < length) {
				url.append('x');
			}
			String[] parts = WapPushToString.getWapPush("title", url.toString());
			String body = WapPushUtil.makeWapPush("title", url.toString()).wapBody;
			StringBuilder joined = new StringBuilder();
			for (int i = 0; i < parts.length; i++) {
				byte[] part = Base64.getDecoder().decode(parts[i]);
				assertTrue(length + ": part " + i + " has " + part.length, part.length <= 140);
				StringBuilder hex = new StringBuilder();
				for (byte b : part) {
					hex.append(String.format("%02X", b & 0xff));
				}
				// Each part opens with 12 header bytes: fixed bytes, then byte 9, shared by all
				// parts, byte 10, the part count, and byte 11, the part number. The rest of the
				// parts, joined, must rebuild the body.
				assertTrue(hex.toString().startsWith("0B05040B8423F00003"));
				assertEquals(Base64.getDecoder().decode(parts[0])[9], part[9]);
				assertEquals(parts.length, part[10]);
				assertEquals(i + 1, part[11]);
				joined.append(hex.substring(24));
			}
			assertEquals(body, joined.toString());
		}
	}
}
