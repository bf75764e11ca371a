package com.bs.mpsp.busisvr.tools.sms;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A loopback peer for the tests: reads XMOP frames or CRLF-ended lines, keeps what it read
 * (ISO-8859-1, one char a byte) and, unless silent, answers in kind.
 */
class GatewayPeer implements Closeable {
	/** One message as read: the XMOP length field (-1 for a line) and the body or line. */
	static class Received {
		final int length;
		final String text;

		Received(int length, String text) {
			this.length = length;
			this.text = text;
		}
	}

	final ServerSocket server;
	final AtomicInteger connections = new AtomicInteger();
	/** Connections that have ended, seen from this side. */
	final AtomicInteger closed = new AtomicInteger();
	/** When set, every answer waits until it is counted down. */
	volatile CountDownLatch hold;
	/** When true, every XMOP answer ends in a GBK text and goes out in two pieces, 100 ms apart. */
	volatile boolean split;
	/** The message, counted from 1, on which the peer resets the connection instead of answering. */
	volatile int resetAt;
	private final AtomicInteger count = new AtomicInteger();
	private final BlockingQueue<Received> received = new LinkedBlockingQueue<Received>();
	private final boolean answer;

	GatewayPeer(boolean answer) throws IOException {
		this.answer = answer;
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this::acceptLoop);
		t.setDaemon(true);
		t.start();
	}

	int port() {
		return server.getLocalPort();
	}

	/** Points the sender at this peer, as every test does before it sends. */
	<T extends SmsSender> T point(T sender) {
		sender.setSmsHost("127.0.0.1");
		sender.setSmsPort(port());
		return sender;
	}

	Received next() throws InterruptedException {
		Received r = received.poll(10, TimeUnit.SECONDS);
		if (r == null) {
			throw new AssertionError("the peer received nothing");
		}
		return r;
	}

	Received poll() throws InterruptedException {
		return received.poll(300, TimeUnit.MILLISECONDS);
	}

	private void acceptLoop() {
		try {
			while (true) {
				Socket s = server.accept();
				connections.incrementAndGet();
				Thread t = new Thread(() -> serve(s));
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException closed) {
		}
	}

	private void serve(Socket s) {
		try (Socket sock = s) {
			DataInputStream in = new DataInputStream(sock.getInputStream());
			DataOutputStream out = new DataOutputStream(sock.getOutputStream());
			while (true) {
				byte[] first = new byte[4];
				in.readFully(first);
				String head = new String(first, StandardCharsets.ISO_8859_1);
				if (head.equals("XMOP")) {
					in.readShort();
					in.readShort();
					int length = in.readInt();
					in.readInt();
					byte[] body = new byte[length - 16];
					in.readFully(body);
					String xml = new String(body, StandardCharsets.ISO_8859_1);
					received.add(new Received(length, xml));
					if (answered(sock)) {
						String text = "<xmlMobile><rpid>" + tag(xml, "rpid") + "</rpid><result>0</result>"
								+ (split ? "<desc>\u53d1\u9001\u6210\u529f</desc>" : "") + "</xmlMobile>";
						byte[] reply = text.getBytes(Charset.forName("GBK"));
						out.writeBytes("XMOP");
						out.writeShort(1);
						out.writeShort(1);
						out.writeInt(reply.length + 16);
						out.writeInt(1);
						if (split) {
							// The first piece stops 8 bytes before the text, so a reader that keeps
							// only the first piece reads the text as the next answer's length.
							int cut = text.indexOf("<desc>") + 6 - 8;
							out.write(reply, 0, cut);
							out.flush();
							Thread.sleep(100);
							out.write(reply, cut, reply.length - cut);
						} else {
							out.write(reply);
						}
					}
				} else {
					ByteArrayOutputStream line = new ByteArrayOutputStream();
					line.write(first);
					while (!line.toString("ISO-8859-1").endsWith("\r\n")) {
						line.write(in.readUnsignedByte());
					}
					received.add(new Received(-1, line.toString("ISO-8859-1")));
					if (answered(sock)) {
						// In one piece, so that the sender never reads the CR without the LF.
						out.write("0\r\n".getBytes(StandardCharsets.ISO_8859_1));
					}
				}
				out.flush();
			}
		} catch (IOException | InterruptedException ended) {
		} finally {
			closed.incrementAndGet();
		}
	}

	/** Whether to answer the message just read: resets the connection on message resetAt. */
	private boolean answered(Socket sock) throws IOException, InterruptedException {
		if (count.incrementAndGet() == resetAt) {
			sock.setSoLinger(true, 0);
			sock.close();
			return false;
		}
		if (hold != null) {
			hold.await();
		}
		return answer;
	}

	/** Every value of the tag name in xml, in order. */
	static List<String> tags(String xml, String name) {
		List<String> values = new ArrayList<String>();
		String open = "<" + name + ">";
		String close = "</" + name + ">";
		int i = xml.indexOf(open);
		while (i != -1) {
			int end = xml.indexOf(close, i);
			values.add(xml.substring(i + open.length(), end));
			i = xml.indexOf(open, end);
		}
		return values;
	}

	/** The first value of the tag name in xml, or null. */
	static String tag(String xml, String name) {
		List<String> values = tags(xml, name);
		return values.isEmpty() ? null : values.get(0);
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}
