package com.bs.mpsp.busisvr.tools.sms;

import com.bs.mpsp.util.SequenceUtil;
import com.bs.utils.Base64;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * 电信平台短信发送类，该类采用单例模式，仅有一个实例。
 */
public class CmppSender431 extends SmsSender {

	/**
	 * 私有默认构造函数。在构造方法里面设置协议和IP地址及端口
	 */
	private CmppSender431() {
		// The protocol starts as CMPP, so sends take the CMPP branch until setProtocol("SMPP") is
		// called on this instance.
		super.setProtocol("CMPP");
		// Keep this as a dotted IP literal. The send methods compare it with the connected
		// socket's getHostAddress(), so a host name would never match and would reconnect on every
		// send.
		super.setSmsHost("203.0.113.23");//建立短信中心的Socket通道地址
		super.setSmsPort(8943);//建立短信中心的Socket通道端口,短信中心ZTESMPP的接口端口号为：8943
	}

	/**
	 * 发送短信类的唯一实例。
	 */
	private static CmppSender431 sender = null;

	/**
	 * 获得实例化对象的方法。在静态方法里面判断私有变量sender是否为空，若为空则实例化，该对象仅实例化一次。
	 * 
	 * @return 实例化好的对象。如果sender为null，实例化sender，并返回给客户类。
	 */
	public static synchronized CmppSender431 getInstance() {
		// Created on the first call; every later call returns the same object, so host, port,
		// protocol and the open socket are shared by all callers.
		if (sender == null) {
			sender = new CmppSender431();
		}
		return sender;
	}

	/**
	 * These fields form the 16-byte frame header in front of each XML message: a 4-byte tag, two
	 * shorts and two ints (4 + 2 + 2 + 4 + 4 = 16).
	 */
	private String XMOP_PROTOCOL	= "XMOP";
	private short  XMOP_VER2 		= 1;
	private short  XMOP_MIT2 		= 1;
	private int    XMOP_MEMO 		= 1;

	/**
	 * 对外的实际执行发送短信功能的方法。该方法内部用rpid、subfrom和mbls调用sendSms方法。
	 * 
	 * @param mbls String
	 * @param fmt int
	 * @param sms String
	 * @return boolean
	 */
	public boolean sendSms(String mbls, int fmt, String sms) {
		// Uses the configured subFrom and always asks for a reply. The rpid is the prefix (at most
		// 5 characters) followed by the next value of the counter named prefix + ".rpid",
		// formatted with width 8.
		String rpid;
		//实例化序列
		SequenceUtil su = SequenceUtil.getInstance();
		//获得递增的序列号
		rpid = getRpidPre()
				+ SequenceUtil.formatSequence(su
						.getSequence(getRpidPre() + ".rpid"), 8);

		return sendSms(true, rpid, getSubFrom(), mbls, fmt, sms);
	}

	/**
	 * 发送短信函数。该方法统一处理协议自动掉用相应的发送方法，并返回发送的结果。
	 * 
	 * @param rpid String 接口的消息唯一主键
	 * @param subFrom String 电信平台短信业务代码
	 * @param mbls String 手机号码列表(mobile1;mobile2;……;mobilen)
	 * @param fmt int 短信格式(fmt: 0:英文/短信发送 8:中文(USC2)/长短信 15:汉字(GBK)/长短信)
	 * @param sms String 短信内容(该内容为原文,支持64KB)
	 * @return boolean
	 */
	public synchronized boolean sendSms(String rpid, String subFrom,
			String mbls, int fmt, String sms) {
		return sendSms(true, rpid, subFrom, mbls, fmt, sms);
	}

	/**
	 * 发送短信函数。该方法统一处理协议自动掉用相应的发送方法，并返回发送的结果。
	 * 
	 * @param bRes boolean 是否需要应答
	 * @param rpid String 接口的消息唯一主键
	 * @param subFrom String 电信平台短信业务代码
	 * @param mbls String 手机号码列表(mobile1;mobile2;……;mobilen)
	 * @param fmt int 短信格式(fmt: 0:英文/短信发送 8:中文(USC2)/长短信 15:汉字(GBK)/长短信)
	 * @param sms String 短信内容(该内容为原文,支持64KB)
	 * @return boolean 操作标识(boolean)
	 */
	public synchronized boolean sendSms(boolean bRes, String rpid,
			String subFrom, String mbls, int fmt, String sms) {
		boolean b = false;

		// Up to three attempts, pausing 200 ms and then 1000 ms. The method is synchronized, so
		// other senders wait through all attempts. If the protocol is neither CMPP nor SMPP, it
		// returns false without sending.
		if (m_protocol == PROTOCOL_CMPP) {
			//发送信息，检查返回值，若返回值为false，则等待指定时间再重发送，连试3次
			b = cmppSendSms(bRes, rpid, subFrom, mbls, fmt, sms, null, null, 0);
			if (!b) {
				sleep(200);
				b = cmppSendSms(bRes, rpid, subFrom, mbls, fmt, sms, null, null, 0);
				if (!b) {
					sleep(1000);
					b = cmppSendSms(bRes, rpid, subFrom, mbls, fmt, sms, null, null, 0);
				}
			}
		} else if (m_protocol == PROTOCOL_SMPP) {
			//发送信息，检查返回值，若返回值为false，则等待指定时间再重发送，连试3次
			m_smppSent = 0;
			b = smppSendSms(bRes, rpid, subFrom, mbls, fmt, sms);
			if (!b) {
				sleep(200);
				b = smppSendSms(bRes, rpid, subFrom, mbls, fmt, sms);
				if (!b) {
					sleep(1000);
					b = smppSendSms(bRes, rpid, subFrom, mbls, fmt, sms);
				}
			}
		}
		return b;
	}

	/**
	 * 带收费信息发送短信函数。该方法统一处理协议自动掉用相应的发送方法，并返回发送的结果。
	 * 
	 * @param rpid String 接口的消息唯一主键
	 * @param subFrom String 电信平台短信业务代码
	 * @param mbls String 手机号码列表(mobile1;mobile2;……;mobilen)
	 * @param fmt int 短信格式(fmt: 0:英文/短信发送 8:中文(USC2)/长短信 15:汉字(GBK)/长短信)
	 * @param sms String 短信内容(该内容为原文,支持64KB)
	 * @param feeCode String 费用代码
	 * @param feeType String 费用类型
	 * @param feeAmount int 费用
	 * @return boolean 操作标识(boolean)
	 */
	public synchronized boolean sendSmsWithFee(String rpid, String subFrom,
			String mbls, int fmt, String sms, String feeCode, String feeType,
			int feeAmount) {
		return sendSmsWithFee(true, rpid, subFrom, mbls, fmt, sms, feeCode,
				feeType, feeAmount);
	}

	/**
	 * 带收费信息发送短信函数。该方法统一处理协议自动掉用相应的发送方法，并返回发送的结果。
	 * 
	 * @param bRes boolean 是否需要应答
	 * @param rpid String 接口的消息唯一主键
	 * @param subFrom String 电信平台短信业务代码
	 * @param mbls String 手机号码列表(mobile1;mobile2;……;mobilen)
	 * @param fmt int 短信格式(fmt: 0:英文/短信发送 8:中文(USC2)/长短信 15:汉字(GBK)/长短信)
	 * @param sms String 短信内容(该内容为原文,支持64KB)
	 * @param feeCode String 费用代码
	 * @param feeType String 费用类型
	 * @param feeAmount int 费用
	 * @return boolean 操作标识(boolean)
	 */
	public synchronized boolean sendSmsWithFee(boolean bRes, String rpid,
			String subFrom, String mbls, int fmt, String sms, String feeCode,
			String feeType, int feeAmount) {
		boolean b = false;

		// A fee message is attempted only once. The SMPP branch does not pass the fee fields.
		if (m_protocol == PROTOCOL_CMPP) {
			//发送信息，只发送一次，不重试
			b = cmppSendSms(bRes, rpid, subFrom, mbls, fmt, sms, feeCode,
					feeType, feeAmount);
		} else if (m_protocol == PROTOCOL_SMPP) {
			//发送信息，只发送一次，不重试
			m_smppSent = 0;
			b = smppSendSms(bRes, rpid, subFrom, mbls, fmt, sms);
		}
		return b;
	}

	/**
	 * 自定义接口协议类型发送短信件的方法
	 * 
	 * @param bRes boolean 是否需要应答
	 * @param rpid String 接口的消息唯一主键
	 * @param subFrom String 电信平台短信业务代码
	 * @param mbls String 手机号码列表(mobile1;mobile2;……;mobilen)
	 * @param fmt int 短信格式(fmt: 0:英文/短信发送 8:中文(USC2)/长短信 15:汉字(GBK)/长短信)
	 * @param sms String 短信内容(该内容为原文,支持64KB)
	 * @param feeCode String 费用代码
	 * @param feeType String 费用类型
	 * @param feeAmount int 费用
	 * @return boolean 操作标识(boolean)
	 */
	private boolean cmppSendSms(boolean bRes, String rpid, String subFrom,
			String mbls, int fmt, String sms, String feeCode, String feeType,
			int feeAmount) {
		// The whole semicolon list goes into one msgTo element, and msgNum is always 1. A null
		// mbls, subFrom or sms throws NullPointerException, which is not caught here.
		long bt = System.currentTimeMillis();
		long et = bt;
		//分析手机号码列表
		String[] mobile_list = mbls.split(";");
		int num = mobile_list.length;
		try {
			//建立短信中心的Socket通道地址
			String host = sender.getSmsHost();
			//建立短信中心的Socket通道端口
			int port = sender.getSmsPort();
			//建立Socket对象，需要捕获异常,发送短信
			if (m_sendSock == null) {
				m_sendSock = new Socket(host, port);
			}
			if (!m_sendSock.getInetAddress().getHostAddress().equals(host)) {
				m_sendSock.close();
				m_sendSock = new Socket(host, port);
			}
			if (m_sendSock.getPort() != port) {
				m_sendSock.close();
				m_sendSock = new Socket(host, port);
			}
			m_sendSock.setTcpNoDelay(true);//禁用Nagle 
			// Waiting for a reply is bounded to 5 s. A timeout is an IOException, so the socket is
			// dropped and false is returned.
			m_sendSock.setSoTimeout(5000);

			String b64str = "";
			// Format 0 and unknown codes use the platform default charset. 8 and 16 use UTF-16BE;
			// 15 uses GBK. For example, "你好" becomes 4 bytes in either. Format 16 is sent as
			// msgFmt 24.
			switch (fmt) {
			case SMS_FMT_EN:
				b64str = Base64.encode(sms.getBytes());
				break;
			case SMS_FMT_CN_UTF:
				b64str = Base64.encode(sms.getBytes("UTF-16BE"));
				break;
			case SMS_FMT_CN:
				b64str = Base64.encode(sms.getBytes("GBK"));
				break;
			case SMS_FMT_FLASH:
				fmt = 24;
				b64str = Base64.encode(sms.getBytes("UTF-16BE"));
				break;
			default:
				b64str = Base64.encode(sms.getBytes());
				break;
			}

			
			//收费信息是否有效
			boolean hasFee = false;
			// Fee elements are added only when code and type are non-empty and the amount is
			// positive. A zero amount sends a message without fee elements.
			if (feeCode != null && feeType != null && feeCode.length() > 0
					&& feeType.length() > 0 && feeAmount > 0) {
				hasFee = true;
			}

			String xmlStr = "";
			StringBuffer sb = new StringBuffer();
			// Values are appended without XML escaping, so rpid, numbers, subFrom and fee fields
			// must not contain markup characters.
			sb.append("<?xml version=\"1.0\" encoding=\"GB2312\" ?>\n");
			sb.append("<xmlMobile>\n");
			sb.append(" <rpid>").append(rpid).append("</rpid>\n");
			sb.append("　<funCode>8901</funCode>\n");
			sb.append("    <msgNum>").append("1").append("</msgNum>\n");
			sb.append("    <msgDetail>\n");
			sb.append("    <msgTo>").append(mbls).append("</msgTo>\n");
			// msgFrom is left out entirely when subFrom is empty.
			if (subFrom.length() > 0) {
				sb.append("    <msgFrom>").append(subFrom).append("</msgFrom>\n");
			}
			sb.append("    <msgFmt>").append(fmt).append("</msgFmt>\n");
			sb.append("    <msgCon>").append(b64str).append("</msgCon>\n");
			if (hasFee){
				sb.append("　　<msgServiceId>").append(feeCode).append("</msgServiceId>\n");
				sb.append("　　<msgFeeType>").append(feeType).append("</msgFeeType>\n");
				sb.append("　　<msgFeeCode>").append(feeAmount).append("</msgFeeCode>\n");
			}
			sb.append("  </msgDetail>\n");
			sb.append("</xmlMobile>");
			xmlStr = sb.toString();
			DataOutputStream out = new DataOutputStream(m_sendSock
					.getOutputStream());
			// The header is written big-endian, and the length field counts the header too. A
			// 300-byte XML body gives a length of 316.
			out.writeBytes(XMOP_PROTOCOL);
			out.writeShort(XMOP_VER2);
			out.writeShort(XMOP_MIT2);
			out.writeInt(xmlStr.getBytes("GB2312").length + 16);
			out.writeInt(XMOP_MEMO);
			out.write(xmlStr.getBytes("GB2312"), 0, xmlStr.getBytes("GB2312").length);

			// Reply header: 4 tag bytes are skipped, then version, type, total length and memo.
			// The body length is the total minus 16. The reply is read but not examined, so any
			// exchange that completes without an exception counts as success.
			if (bRes) {
				DataInputStream in = new DataInputStream(m_sendSock
						.getInputStream());
				in.skipBytes(4);
				in.readShort();
				in.readShort();
				int inlen = in.readInt() - 16;
				in.readInt();
				byte[] inbyte = new byte[inlen];
				in.readFully(inbyte, 0, inlen);
			}
			et = System.currentTimeMillis();
			logger.info("rpid[" + rpid + "] SubFrom[" + subFrom
					+ "] Host[431] Method[CMPP] mbls[" + mbls + "] res[0] time["
					+ (et - bt) + "]");
			return true;
		} catch (UnknownHostException e) {
			// Drop the connection so the next attempt opens a new one. If the socket was never
			// created, close() throws and the error is swallowed.
			try {
				m_sendSock.close();
			} catch (Exception ex) {
			}
			m_sendSock = null;
			et = System.currentTimeMillis();
			logger.error("rpid[" + rpid + "] SubFrom[" + subFrom
					+ "] Host[431] Method[CMPP] mbls[" + mbls + "] res[-1] time["
					+ (et - bt) + "] Exception[" + e + "]");
		} catch (IOException e) {
			try {
				m_sendSock.close();
			} catch (Exception ex2) {
			}
			m_sendSock = null;
			et = System.currentTimeMillis();
			logger.error("rpid[" + rpid + "] SubFrom[" + subFrom
					+ "] Host[431] Method[CMPP] mbls[" + mbls + "] res[-1] time["
					+ (et - bt) + "] Exception[" + e + "]");
		}
		return false;
	}

	/**
	 * smpp协议形式发送单条短信方法。
	 * 
	 * @param bRes boolean 是否需要应答
	 * @param rpid String 接口的消息唯一主键
	 * @param subFrom String 电信平台短信业务代码
	 * @param mbls String 发送的手机号码
	 * @param fmt int 短信格式(fmt: 0:英文/短信发送 8:中文(USC2)/长短信 15:汉字(GBK)/长短信)
	 * @param sms String 短信内容(该内容为原文,支持64KB)
	 * @return boolean 操作标识(boolean)
	 */
	private boolean smppSendSingleSms(boolean bRes, String rpid,
			String subFrom, String mbls, int fmt, String sms)
			throws UnknownHostException, IOException {
		//建立短信中心的Socket通道地址
		String host = sender.getSmsHost();
		//建立短信中心的Socket通道端口
		int port = sender.getSmsPort();
		//建立Socket对象，需要捕获异常
		if (m_sendSock == null) {
			// The same shared socket and reconnect rules as the CMPP path apply.
			m_sendSock = new Socket(host, port);
		}
		if (!m_sendSock.getInetAddress().getHostAddress().equals(host)) {
			m_sendSock.close();
			m_sendSock = new Socket(host, port);
		}
		if (m_sendSock.getPort() != port) {
			m_sendSock.close();
			m_sendSock = new Socket(host, port);
		}
		m_sendSock.setTcpNoDelay(true);//不延时
		m_sendSock.setSoTimeout(5000);

		String b64str = "";
		// Unlike the CMPP path, format 15 is sent as UTF-16BE with fmt 8, and format 16 uses the
		// default charset while keeping fmt 16.
		switch (fmt) {
		case SMS_FMT_EN:
			b64str = Base64.encode(sms.getBytes());
			break;
		case SMS_FMT_CN_UTF:
			b64str = Base64.encode(sms.getBytes("UTF-16BE"));
			break;
		case SMS_FMT_CN:
			b64str = Base64.encode(sms.getBytes("UTF-16BE"));
			fmt = SMS_FMT_CN_UTF;
			break;
		case SMS_FMT_FLASH:
			b64str = Base64.encode(sms.getBytes());
			break;
		default:
			b64str = Base64.encode(sms.getBytes());
			break;
		}
		StringBuffer sb = new StringBuffer();
		if (subFrom.length() > 0) {
			// One line per number: "number;fmt;base64;7777" with subFrom appended directly after
			// 7777, ending in CRLF.
			sb.append(mbls).append(";").append(fmt).append(";").append(b64str)
					.append(";").append("7777").append(subFrom).append("\r\n");
		} else {
			sb.append(mbls).append(";").append(fmt).append(";").append(b64str)
					.append(";").append("7777").append("\r\n");
		}
		String line = sb.toString();
		DataOutputStream out = new DataOutputStream(m_sendSock
				.getOutputStream());
		out.write(line.getBytes(), 0, line.getBytes().length);
		// Reads one reply line, blocking up to the 5 s timeout, and discards it.
		if (bRes) {
			InputStreamReader isr = new InputStreamReader(m_sendSock
					.getInputStream());
			BufferedReader br = new BufferedReader(isr);
			br.readLine();
		}
		return true;
	}

	/**
	 * smpp协议形式发送短信件的方法
	 * 
	 * @param bRes boolean 是否需要应答
	 * @param rpid String 接口的消息唯一主键
	 * @param subFrom String 电信平台短信业务代码
	 * @param mbls String 手机号码列表(mobile1;mobile2;……;mobilen)
	 * @param fmt int 短信格式(fmt: 0:英文/短信发送 8:中文(USC2)/长短信 15:汉字(GBK)/长短信)
	 * @param sms String 短信内容(该内容为原文,支持64KB)
	 * @return boolean 操作标识(boolean)
	 */
	private boolean smppSendSms(boolean bRes, String rpid, String subFrom,
			String mbls, int fmt, String sms) {
		long bt = System.currentTimeMillis();
		long et = bt;
		String[] mobile_list = mbls.split(";");
		int num = mobile_list.length;
		try {
			//逐个手机号码发送，重试时从未发出的号码继续
			for (int i = m_smppSent; i < num; i++) {
				smppSendSingleSms(bRes, rpid, subFrom, mobile_list[i], fmt, sms);
				m_smppSent = i + 1;
			}
			et = System.currentTimeMillis();
			logger.info("rpid[" + rpid + "] SubFrom[" + subFrom
					+ "] Method[SMPP] mbls[" + mbls + "] res[0] time["
					+ (et - bt) + "]");
			return true;
		} catch (UnknownHostException e) {
			// The socket is closed and cleared, so the next send opens a new connection.
			try {
				m_sendSock.close();
			} catch (Exception ex) {
			}
			m_sendSock = null;
			et = System.currentTimeMillis();
			logger.error("rpid[" + rpid + "] SubFrom[" + subFrom
					+ "] Method[SMPP] mbls[" + mbls + "] res[-1] time["
					+ (et - bt) + "] Exception[" + e + "]");
			e.printStackTrace();
		} catch (IOException e) {
			try {
				m_sendSock.close();
			} catch (Exception ex2) {
			}
			m_sendSock = null;
			et = System.currentTimeMillis();
			logger.error("rpid[" + rpid + "] SubFrom[" + subFrom
					+ "] Method[SMPP] mbls[" + mbls + "] res[-1] time["
					+ (et - bt) + "] Exception[" + e + "]");
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 发送Wap push信息的接口方法，未实现，始终返回false
	 * 
	 * @param bRes boolean 是否需要应答
	 * @param rpid String 接口的消息唯一主键
	 * @param subFrom String 电信平台短信业务代码
	 * @param mbls String 手机号码列表(mobile1;mobile2;……;mobilen)
	 * @param fmt int 短信格式
	 * @param subject String WAPPUSH内容
	 * @param url String 资源的地址
	 * @return boolean 操作标识(boolean)
	 */
	public boolean sendWapPush(boolean bRes, String rpid, String subFrom,
			String mbls, int fmt, String subject, String url) {
		// WAP push is not supported by this sender; both overloads always return false.
		return false;
	}

	public boolean sendWapPush(boolean bRes, String rpid, String subFrom,
			String mbls, int fmt, String subject, String url, String feeCode,
			String feeType, int feeAmount) {
		return false;
	}
}
