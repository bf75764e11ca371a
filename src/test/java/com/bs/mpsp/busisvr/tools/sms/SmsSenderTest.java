/*
 * Runs the sender for each province code, as SmsCenter hands it out, against a loopback
 * GatewayPeer. It checks the XMOP frames or SMPP lines that reach the peer and the results the
 * calls return. The peer queues messages in arrival order, so each test reads them back with xml
 * or next in the order it sent them. The senders are shared instances, so a test that changes the
 * protocol or the rpid prefix puts it back in a finally block, because the following tests expect
 * CMPP and the C9999 prefix.
 */
package com.bs.mpsp.busisvr.tools.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bs.mpsp.busisvr.tools.sms.util.WapPushUtil;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class SmsSenderTest {
	private static final String[] CODES = { "010", "027", "028", "431" };
	private static final String MBLS = "13800000000;13900000000";
	private static final String CHINESE = "\u4f60\u597d";

	private static String decode(String b64, String charset) {
		return new String(Base64.getDecoder().decode(b64), Charset.forName(charset));
	}

	/**
	 * Takes the next message, which must be an XMOP frame, checks its framing and returns its
	 * body.
	 */
	private static String xml(GatewayPeer peer) throws InterruptedException {
		GatewayPeer.Received r = peer.next();
		// The peer kept the body one char per byte, so encoding it back as ISO-8859-1 gives the
		// exact byte count, and that count plus the 16 header bytes must equal the frame's length
		// field.
		assertEquals(r.text.getBytes(StandardCharsets.ISO_8859_1).length + 16, r.length);
		assertTrue(r.text, r.text.startsWith("<?xml") && r.text.endsWith("</xmlMobile>"));
		// The body is in the GB2312 that it declares, full-width spaces included.
		assertTrue(r.text, new String(r.text.getBytes(StandardCharsets.ISO_8859_1),
				Charset.forName("GB2312")).contains("\u3000<funCode>"));
		return r.text;
	}

	@Test
	public void getInstancePicksTheSenderByProvinceCode() {
		// With no code, or with a code no sender has (999 here), the 010 sender comes back.
		assertSame(CmppSender010.getInstance(), SmsCenter.getInstance());
		assertSame(CmppSender010.getInstance(), SmsCenter.getInstance("999"));
		assertSame(CmppSender431.getInstance(), SmsCenter.getInstance("431"));
		assertSame(CmppSender027.getInstance(), SmsCenter.getInstance("027"));
		assertSame(CmppSender028.getInstance(), SmsCenter.getInstance("028"));
	}

	@Test
	public void setUpClampsSpeedAndMatchesProtocolInAnyCase() {
		SmsSender s = SmsCenter.getInstance("431");
		// The speed is held between 1 and 15: 0 reads back as 1 and 20 as 15.
		s.setSpeed(0);
		assertEquals(1, s.getSpeed());
		s.setSpeed(20);
		assertEquals(15, s.getSpeed());
		s.setProtocol("smpp");
		// An unknown name leaves the protocol as the line before set it, so it stays SMPP; Cmpp
		// then shows that the match ignores case, and it leaves the shared sender on CMPP for the
		// other tests.
		s.setProtocol("other");
		assertEquals(SmsSender.PROTOCOL_SMPP, s.getProtocol());
		s.setProtocol("Cmpp");
		assertEquals(SmsSender.PROTOCOL_CMPP, s.getProtocol());
	}

	@Test
	public void sendSmsGeneratesConsecutiveRpids() throws Exception {
		for (String code : CODES) {
			try (GatewayPeer peer = new GatewayPeer(true)) {
				SmsSender s = peer.point(SmsCenter.getInstance(code));
				// With an empty sub code the frame carries no msgFrom tag at all, as checked
				// below.
				s.setSubFrom("");
				assertTrue(s.sendSms(MBLS, 0, "hello"));
				assertTrue(s.sendSms(MBLS, 0, "hello"));
				String first = xml(peer);
				String second = xml(peer);
				String rpid = GatewayPeer.tag(first, "rpid");
				// The rpid is five prefix characters and eight digits, and the second send's
				// digits are one higher, as in C999900000041 followed by C999900000042.
				assertTrue(rpid, rpid.matches("C9999\\d{8}"));
				assertEquals(Long.parseLong(rpid.substring(5)) + 1,
						Long.parseLong(GatewayPeer.tag(second, "rpid").substring(5)));
				assertEquals("8901", GatewayPeer.tag(first, "funCode"));
				assertEquals(MBLS, GatewayPeer.tag(first, "msgTo"));
				assertNull(GatewayPeer.tag(first, "msgFrom"));
				assertEquals("0", GatewayPeer.tag(first, "msgFmt"));
				assertEquals("hello", decode(GatewayPeer.tag(first, "msgCon"), "US-ASCII"));

				// The seven-character prefix shows up as ABCDE, cut to five characters.
				s.setRpidPre("ABCDEFG");
				try {
					assertTrue(s.sendSms(MBLS, 0, "hello"));
					assertTrue(GatewayPeer.tag(xml(peer), "rpid").matches("ABCDE\\d{8}"));
				} finally {
					s.setRpidPre("C9999");
				}
			}
		}
	}

	@Test
	public void sendSmsEncodesEachFormatAndAddsTheSenderCode() throws Exception {
		for (String code : CODES) {
			try (GatewayPeer peer = new GatewayPeer(true)) {
				SmsSender s = peer.point(SmsCenter.getInstance(code));
				// With split on, each answer ends in GBK text and arrives in two pieces 100 ms
				// apart, so each later send passes only if the sender took in both pieces of the
				// answer before it.
				peer.split = true;
				assertTrue(s.sendSms("R1", "1234", MBLS, 8, CHINESE));
				assertTrue(s.sendSms("R2", "1234", MBLS, 15, CHINESE));
				assertTrue(s.sendSms("R3", "1234", MBLS, 16, CHINESE));
				// Each row gives the msgFmt the frame should carry and the charset of its text:
				// format 16 goes out as 24, in UTF-16BE like format 8, while 15 is GBK.
				String[][] expected = { { "8", "UTF-16BE" }, { "15", "GBK" }, { "24", "UTF-16BE" } };
				for (String[] e : expected) {
					String x = xml(peer);
					assertEquals("1234", GatewayPeer.tag(x, "msgFrom"));
					assertEquals(e[0], GatewayPeer.tag(x, "msgFmt"));
					assertEquals(CHINESE, decode(GatewayPeer.tag(x, "msgCon"), e[1]));
				}
			}
		}
	}

	@Test
	public void sendWithoutAnswerDoesNotWait() throws Exception {
		for (String code : CODES) {
			try (GatewayPeer peer = new GatewayPeer(false)) {
				SmsSender s = peer.point(SmsCenter.getInstance(code));
				// The peer never answers, yet the send returns true, so with false as the first
				// argument the sender does not wait for an answer.
				assertTrue(s.sendSms(false, "R4", "", MBLS, 0, "quiet"));
				assertEquals("R4", GatewayPeer.tag(xml(peer), "rpid"));
			}
		}
	}

	@Test
	public void sendSmsWithFeeSendsFeeDataOnlyWithAnAmount() throws Exception {
		for (String code : CODES) {
			try (GatewayPeer peer = new GatewayPeer(true)) {
				SmsSender s = peer.point(SmsCenter.getInstance(code));
				// An amount of 100 brings the service id, fee type and fee code into the frame;
				// with an amount of 0, in the second send, neither the service id nor the fee code
				// is there.
				assertTrue(s.sendSmsWithFee("R5", "", MBLS, 0, "fee", "SVC01", "02", 100));
				String x = xml(peer);
				assertEquals("SVC01", GatewayPeer.tag(x, "msgServiceId"));
				assertEquals("02", GatewayPeer.tag(x, "msgFeeType"));
				assertEquals("100", GatewayPeer.tag(x, "msgFeeCode"));
				assertTrue(s.sendSmsWithFee(true, "R6", "", MBLS, 0, "free", "SVC01", "02", 0));
				x = xml(peer);
				assertNull(GatewayPeer.tag(x, "msgServiceId"));
				assertNull(GatewayPeer.tag(x, "msgFeeCode"));
			}
		}
	}

	@Test
	public void sender010SendsFunctionCodesAndValidTime() throws Exception {
		try (GatewayPeer peer = new GatewayPeer(true)) {
			CmppSender010 s = peer.point(CmppSender010.getInstance());
			peer.split = true;
			// A 14-digit valid time goes into msgValidTime as given, while the 10-digit one in the
			// next send leaves the tag out.
			assertTrue(s.sendSmsWithFee(true, "R7", "", MBLS, 0, "x", "SVC", "02", 5, "8003",
					"20261217120000"));
			String x = xml(peer);
			assertEquals("8003", GatewayPeer.tag(x, "funCode"));
			assertEquals("20261217120000", GatewayPeer.tag(x, "msgValidTime"));
			assertTrue(s.sendSmsWithFee(true, "R8", "", MBLS, 0, "x", "SVC", "02", 5, "8003",
					"2026121712"));
			assertNull(GatewayPeer.tag(xml(peer), "msgValidTime"));

			assertTrue(s.sendSmsWithFeeCode(true, "R9", "", MBLS, 0, "x", "SVC", "02", 5));
			x = xml(peer);
			assertEquals("8002", GatewayPeer.tag(x, "funCode"));
			assertEquals("SVC", GatewayPeer.tag(x, "msgServiceId"));

			s.setProtocol("SMPP");
			try {
				// Under SMPP this call fails, and nothing reaches the peer within poll's 300 ms.
				assertFalse(s.sendSmsWithFeeCode(true, "R10", "", MBLS, 0, "x", "SVC", "02", 5));
				assertNull(peer.poll());
			} finally {
				s.setProtocol("CMPP");
			}
		}
	}

	@Test
	public void smppSendsOneLinePerNumber() throws Exception {
		// The expected text is the Base64 of the Chinese words in UTF-16BE, even though format 15
		// is asked for below.
		String b64 = Base64.getEncoder().encodeToString(CHINESE.getBytes("UTF-16BE"));
		for (String code : CODES) {
			try (GatewayPeer peer = new GatewayPeer(true)) {
				SmsSender s = peer.point(SmsCenter.getInstance(code));
				s.setProtocol("smpp");
				try {
					assertTrue(s.sendSms("R11", "55", MBLS, 15, CHINESE));
				} finally {
					s.setProtocol("CMPP");
				}
				// The sender writes one CRLF-ended line per number, split by semicolons: the
				// number, format 8, the text, then 7777 followed by the sub code 55.
				assertEquals("13800000000;8;" + b64 + ";777755\r\n", peer.next().text);
				assertEquals("13900000000;8;" + b64 + ";777755\r\n", peer.next().text);
			}
			// The gateway drops the line on the second number: the retry goes on from there.
			try (GatewayPeer peer = new GatewayPeer(true)) {
				SmsSender s = peer.point(SmsCenter.getInstance(code));
				// The peer resets the connection on the second message it reads, which is the line
				// for the second number, without answering it.
				peer.resetAt = 2;
				s.setProtocol("smpp");
				try {
					assertTrue(s.sendSms("R20", "", MBLS, 0, "x"));
				} finally {
					s.setProtocol("CMPP");
				}
				assertTrue(peer.next().text.startsWith("13800000000;"));
				assertTrue(peer.next().text.startsWith("13900000000;"));
				// The second number arrives twice and the first only once, and poll finding
				// nothing more shows that the retry stops there.
				assertTrue(peer.next().text.startsWith("13900000000;"));
				assertNull(peer.poll());
			}
		}
		// An answer that never comes fails the send and closes its connection.
		try (GatewayPeer peer = new GatewayPeer(false)) {
			SmsSender s = peer.point(SmsCenter.getInstance("431"));
			s.setProtocol("smpp");
			try {
				assertFalse(s.sendSmsWithFee("R21", "", "13800000000", 0, "x", null, null, 0));
			} finally {
				s.setProtocol("CMPP");
			}
			peer.next();
			// Waits up to two seconds, twenty rounds of 100 ms, for the peer to see its connection
			// end.
			for (int i = 0; i < 20 && peer.closed.get() == 0; i++) {
				Thread.sleep(100);
			}
			assertEquals(1, peer.closed.get());
		}
	}

	@Test
	public void wapPushGoesOutFrom010Only() throws Exception {
		StringBuilder url = new StringBuilder("http://wap.example.com/");
		while (url.length() < 500) {
			url.append('a');
		}
		// The frame must match the part count that WapPushUtil works out for the same title and
		// URL.
		int parts = WapPushUtil.makeWapPush("news", url.toString()).msgCount;
		try (GatewayPeer peer = new GatewayPeer(true)) {
			SmsSender s = peer.point(SmsCenter.getInstance());
			assertTrue(s.sendWapPush(true, "R12", "", MBLS, 4, "news", url.toString()));
			String x = xml(peer);
			List<String> cons = GatewayPeer.tags(x, "msgCon");
			assertEquals(parts, cons.size());
			assertEquals(parts, GatewayPeer.tags(x, "msgDetail").size());
			for (int i = 0; i < parts; i++) {
				assertEquals("1", GatewayPeer.tags(x, "msgUdhi").get(i));
				byte[] part = Base64.getDecoder().decode(cons.get(i));
				assertTrue(part.length <= 140);
				// Byte 10 of each part holds the number of parts, and byte 11 holds the part's own
				// number, counted from 1.
				assertEquals(parts, part[10]);
				assertEquals(i + 1, part[11]);
			}
		}
		for (String code : CODES) {
			SmsSender s = SmsCenter.getInstance(code);
			if (!code.equals("010")) {
				// Every sender but 010 returns false for the plain push, and every one, 010
				// included, returns false for the variant with service id, fee type and amount.
				assertFalse(s.sendWapPush(true, "R13", "", MBLS, 4, "news", "http://a.b/"));
			}
			assertFalse(s.sendWapPush(true, "R14", "", MBLS, 4, "news", "http://a.b/", "SVC",
					"02", 5));
		}
		// A WAP push waits while an SMS send on the same connection waits for its answer.
		try (GatewayPeer peer = new GatewayPeer(true)) {
			CmppSender010 s = peer.point(CmppSender010.getInstance());
			// The latch holds back the peer's answer to R18, so the SMS thread sits waiting. The
			// push thread is still alive after 300 ms, and only after the count down do both
			// threads finish with true and R19 reach the peer.
			peer.hold = new CountDownLatch(1);
			boolean[] ok = new boolean[2];
			Thread sms = new Thread(() -> ok[0] = s.sendSms("R18", "", MBLS, 0, "x"));
			sms.start();
			assertEquals("R18", GatewayPeer.tag(xml(peer), "rpid"));
			Thread push = new Thread(() -> ok[1] = s.sendWapPush(false, "R19", "", MBLS, 4, "news",
					"http://a.b/"));
			push.start();
			push.join(300);
			assertTrue(push.isAlive());
			peer.hold.countDown();
			sms.join();
			push.join();
			assertTrue(ok[0] && ok[1]);
			assertEquals("R19", GatewayPeer.tag(xml(peer), "rpid"));
		}
	}

	@Test
	public void gatewayDownFailsThenNextSendReconnects() throws Exception {
		for (String code : CODES) {
			SmsSender s = SmsCenter.getInstance(code);
			int deadPort;
			// A port just freed by closing its socket has nothing listening, so connecting to it
			// fails.
			try (ServerSocket free = new ServerSocket(0)) {
				deadPort = free.getLocalPort();
			}
			s.setSmsHost("127.0.0.1");
			s.setSmsPort(deadPort);
			assertFalse(s.sendSms("R15", "", MBLS, 0, "down"));
			try (GatewayPeer peer = new GatewayPeer(true)) {
				peer.point(s);
				assertTrue(s.sendSms("R16", "", MBLS, 0, "up"));
				assertEquals("R16", GatewayPeer.tag(xml(peer), "rpid"));
				// The send after the failure opened exactly one connection to the live peer.
				assertEquals(1, peer.connections.get());
			}
		}
	}

	@Test
	public void sender028LogsItsOwnHost() throws Exception {
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		Logger logger = Logger.getLogger(CmppSender028.class.getName());
		// The 028 sender's logger, found by class name, gets an extra appender writing into the
		// string writer; removing it in finally keeps it from collecting other tests' output.
		logger.addAppender(appender);
		try (GatewayPeer peer = new GatewayPeer(true)) {
			assertTrue(peer.point(CmppSender028.getInstance()).sendSms("R17", "", MBLS, 0, "x"));
		} finally {
			logger.removeAppender(appender);
		}
		assertTrue(log.toString(), log.toString().contains("Host[028]"));
	}

	@Test
	public void mainPrintsTwoLinesAndSendsNothing() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			CmppSender010.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// Trimming and dropping CR lets the check hold whatever line separator the platform
		// prints.
		assertEquals("c010...begin\nsend .... OK[false]", out.toString().trim().replace("\r", ""));
	}
}
