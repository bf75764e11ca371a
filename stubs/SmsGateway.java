/*
 * Stand-in for the operator's SMS gateway, which these machines lack. It is not the real
 * gateway: it only reads what the senders write, prints it decoded and answers each message.
 *
 * Start: java stubs/SmsGateway.java PORT   (listens on 127.0.0.1:PORT)
 *
 * Each connection is served in its own thread, message by message, in both forms:
 * - an XMOP frame: "XMOP", short, short, int total length, int memo, then length - 16 bytes of
 *   XML; answered with a frame of the same layout carrying the request's rpid and result 0;
 * - a line "mobile;fmt;base64;7777subFrom" ended by CRLF; answered with the line "0".
 */

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class SmsGateway {
	private static final String[] DETAIL_TAGS = { "msgTo", "msgFrom", "msgFmt", "msgUdhi",
			"msgServiceId", "msgFeeType", "msgFeeCode", "msgValidTime" };

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("SMS gateway stand-in listening on 127.0.0.1:" + port);
		while (true) {
			Socket s = server.accept();
			new Thread(() -> serve(s)).start();
		}
	}

	private static void serve(Socket s) {
		try (Socket sock = s) {
			DataInputStream in = new DataInputStream(sock.getInputStream());
			DataOutputStream out = new DataOutputStream(sock.getOutputStream());
			while (true) {
				byte[] first = new byte[4];
				in.readFully(first);
				if (new String(first, StandardCharsets.ISO_8859_1).equals("XMOP")) {
					short ver = in.readShort();
					short mit = in.readShort();
					byte[] body = new byte[in.readInt() - 16];
					int memo = in.readInt();
					in.readFully(body);
					// The senders write GB2312: the tags and values they hold are ASCII, so one
					// char a byte is enough to read them.
					String xml = new String(body, StandardCharsets.ISO_8859_1);
					String rpid = tag(xml, "rpid");
					printFrame(xml, rpid);
					byte[] reply = ("<?xml version=\"1.0\" encoding=\"GB2312\" ?>\n<xmlMobile>\n <rpid>"
							+ rpid + "</rpid>\n <result>0</result>\n</xmlMobile>")
							.getBytes(StandardCharsets.ISO_8859_1);
					out.writeBytes("XMOP");
					out.writeShort(ver);
					out.writeShort(mit);
					out.writeInt(reply.length + 16);
					out.writeInt(memo);
					out.write(reply);
				} else {
					ByteArrayOutputStream line = new ByteArrayOutputStream();
					line.write(first);
					while (!line.toString("ISO-8859-1").endsWith("\r\n")) {
						line.write(in.readUnsignedByte());
					}
					String[] f = line.toString("ISO-8859-1").trim().split(";", -1);
					System.out.println("line mobile[" + f[0] + "] fmt[" + f[1] + "] from[" + f[3]
							+ "] text[" + decode(f[2], Integer.parseInt(f[1]), false) + "]");
					out.writeBytes("0\r\n");
				}
				out.flush();
			}
		} catch (IOException | RuntimeException e) {
			// The sender closed the connection, or sent what this stand-in cannot read.
		}
	}

	private static void printFrame(String xml, String rpid) {
		String funCode = tag(xml, "funCode");
		int from = xml.indexOf("<msgDetail>");
		while (from != -1) {
			int end = xml.indexOf("</msgDetail>", from);
			String detail = xml.substring(from, end);
			StringBuilder sb = new StringBuilder("xmop rpid[" + rpid + "] funCode[" + funCode + "]");
			for (String name : DETAIL_TAGS) {
				String value = tag(detail, name);
				if (value != null) {
					sb.append(' ').append(name).append('[').append(value).append(']');
				}
			}
			String fmt = tag(detail, "msgFmt");
			sb.append(" text[").append(decode(tag(detail, "msgCon"),
					fmt == null ? 0 : Integer.parseInt(fmt), "1".equals(tag(detail, "msgUdhi"))))
					.append(']');
			System.out.println(sb);
			from = xml.indexOf("<msgDetail>", end);
		}
	}

	/** msgCon as text: fmt 8 and 24 UTF-16BE, 15 GBK, others the default charset; udhi as hex. */
	private static String decode(String b64, int fmt, boolean udhi) {
		byte[] data = Base64.getDecoder().decode(b64);
		if (udhi) {
			StringBuilder hex = new StringBuilder();
			for (byte b : data) {
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		}
		if (fmt == 8 || fmt == 24) {
			return new String(data, StandardCharsets.UTF_16BE);
		}
		return new String(data, fmt == 15 ? Charset.forName("GBK") : Charset.defaultCharset());
	}

	/** The value of the first tag name in xml, or null. */
	private static String tag(String xml, String name) {
		int i = xml.indexOf("<" + name + ">");
		if (i == -1) {
			return null;
		}
		i += name.length() + 2;
		return xml.substring(i, xml.indexOf("</" + name + ">", i));
	}
}
