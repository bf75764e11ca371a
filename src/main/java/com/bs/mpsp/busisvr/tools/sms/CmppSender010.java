/*
 * Sends short messages and WAP push messages to a single gateway over one reused TCP socket, in
 * the wire format picked by the protocol field. On the CMPP path a message becomes a GB2312 XML
 * document with Base64 content, wrapped in a 16-byte XMOP header, and when a reply is wanted one
 * reply frame is read and thrown away. On the SMPP path each recipient number becomes one
 * semicolon-separated text line, answered by one line. The synchronized public send methods make
 * up to three attempts, pausing 200 ms and then 1000 ms. Every send path shares the socket field,
 * which is opened lazily, reopened when host or port no longer match, and closed and nulled after
 * an I/O failure so that the next attempt reconnects.
 */
package com.bs.mpsp.busisvr.tools.sms;

import com.bs.mpsp.busisvr.tools.sms.util.WapPushToString;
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
 * Keeps one shared instance because the socket and the SMPP resume index are fields that every
 * send on this object reads and writes.
 */
public class CmppSender010 extends SmsSender {

    /**
     * Private, so getInstance is the only way to create an instance; the protocol, host and port
     * set here are defaults that the setters can change later, and the socket checks pick up such
     * changes on the next send.
     */
    private CmppSender010() {
    	super.setProtocol("CMPP");
    	super.setSmsHost("203.0.113.23");
    	super.setSmsPort(8901);
    }

    /**
     * The private send methods read host and port through this reference rather than through this,
     * which works because it always points at the one instance that getInstance creates.
     */
    private static CmppSender010 sender = null;

    /**
     * Synchronized on the class so that two first callers cannot each build an instance; every
     * later call returns the same object.
     */
    public static synchronized CmppSender010 getInstance() {
        if (sender == null)
            sender = new CmppSender010();
        return sender;
    }

    /**
     * Four-byte tag at the start of every XMOP frame; writeBytes writes only the low byte of each
     * char, which is exact for these ASCII letters.
     */
    private String XMOP_PROTOCOL = "XMOP";

    /**
     * Written as the first two-byte short of the header; a reply's matching field is read but not
     * checked.
     */
    private short XMOP_VER2 = 1;

    /**
     * Written as the second two-byte short of the header, right after the version.
     */
    private short XMOP_MIT2 = 1;

    /**
     * Last four bytes of the 16-byte header, written after the length field; the reply's value in
     * this slot is skipped.
     */
    private int XMOP_MEMO = 0x00000001;

    //发送短信
    public synchronized boolean sendSms(String mbls, int fmt, String sms) {
        SequenceUtil su = SequenceUtil.getInstance();
        String rpid = sender.getRpidPre()
                + SequenceUtil.formatSequence(su.getSequence(sender.getRpidPre() + ".rpid"), 8);
        return sendSms(true, rpid, sender.getSubFrom(), mbls, fmt, sms);
    }

    //发送短信
    public synchronized boolean sendSms(boolean bRes, String rpid, String subFrom,
            String mbls, int fmt, String sms) {
        boolean b = false;
        if (m_protocol == PROTOCOL_CMPP) {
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
            // Resetting to zero before the first attempt makes a new message start at the first
            // number. The two retries below leave the index alone, so they go on from where the
            // failed attempt stopped.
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

    //带收费代码的短信发送
    public synchronized boolean sendSmsWithFee(boolean bRes, String rpid, String subFrom,
            String mbls, int fmt, String sms, String feeCode, String feeType, int feeAmount) {
        boolean b = false;
        if (m_protocol == PROTOCOL_CMPP) {
            b = cmppSendSms(bRes, rpid, subFrom, mbls, fmt, sms, feeCode, feeType, feeAmount);
            if (!b) {
                sleep(200);
                b = cmppSendSms(bRes, rpid, subFrom, mbls, fmt, sms, feeCode, feeType, feeAmount);
                if (!b) {
                    sleep(1000);
                    b = cmppSendSms(bRes, rpid, subFrom, mbls, fmt, sms, feeCode, feeType, feeAmount);
                }
            }
        } else if (m_protocol == PROTOCOL_SMPP) {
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

    //带收费代码的短信发送,包含功能号fCode和validTime
    public synchronized boolean sendSmsWithFee(boolean bRes, String rpid, String subFrom,
    		String mbls, int fmt, String sms, String feeCode, String feeType, int feeAmount
    		, String fCode, String validTime) {
    	boolean b = false;
    	if (m_protocol == PROTOCOL_CMPP) {
    		b = cmppSendSms(bRes, rpid, subFrom, mbls, fmt, sms, feeCode, feeType, feeAmount
    				, fCode, validTime);
    		if (!b) {
    			sleep(200);
    			b = cmppSendSms(bRes, rpid, subFrom, mbls, fmt, sms, feeCode, feeType, feeAmount
    					, fCode, validTime);
    			if (!b) {
    				sleep(1000);
    				b = cmppSendSms(bRes, rpid, subFrom, mbls, fmt, sms, feeCode, feeType, feeAmount
    						, fCode, validTime);
    			}
    		}
    	} else if (m_protocol == PROTOCOL_SMPP) {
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

    //带收费代码的短信发送,功能号8002,仅CMPP
    public synchronized boolean sendSmsWithFeeCode(boolean bRes, String rpid, String subFrom,
            String mbls, int fmt, String sms, String feeCode, String feeType, int feeAmount) {
        boolean b = false;
        if (m_protocol == PROTOCOL_CMPP) {
            b = cmppSendSmsFeeCode(bRes, rpid, subFrom, mbls, fmt, sms, feeCode, feeType,
                    feeAmount);
            if (!b) {
                sleep(200);
                b = cmppSendSmsFeeCode(bRes, rpid, subFrom, mbls, fmt, sms, feeCode, feeType,
                        feeAmount);
                if (!b) {
                    sleep(1000);
                    b = cmppSendSmsFeeCode(bRes, rpid, subFrom, mbls, fmt, sms, feeCode, feeType,
                            feeAmount);
                }
            }
        }
        return b;
    }

    //发送短信
    public synchronized boolean sendSms(String rpid, String subFrom, String mbls, int fmt,
            String sms) {
        return sendSms(true, rpid, subFrom, mbls, fmt, sms);
    }

    //带收费代码的短信发送
    public synchronized boolean sendSmsWithFee(String rpid, String subFrom, String mbls, int fmt,
            String sms, String feeCode, String feeType, int feeAmount) {
        return sendSmsWithFee(true, rpid, subFrom, mbls, fmt, sms, feeCode, feeType, feeAmount);
    }
    
    //发送WAP PUSH
    public synchronized boolean sendWapPush(boolean bRes, String rpid, String subFrom, String mbls, int fmt, String subject, String url) {
        boolean b = false;
        b = cmppSendWapPush(bRes, rpid, subFrom, mbls, fmt, subject, url);
        if (!b) {
            sleep(200);
            b = cmppSendWapPush(bRes, rpid, subFrom, mbls, fmt, subject, url);
            if (!b) {
                sleep(1000);
                b = cmppSendWapPush(bRes, rpid, subFrom, mbls, fmt, subject, url);
            }
        }
    	return b;
    }

    //带feeCode的CMPP短信发送,功能号8002
    private boolean cmppSendSmsFeeCode(boolean bRes, String rpid, String subFrom, String mbls,
            int fmt, String sms, String feeCode, String feeType, int feeAmount) {
        long bt = System.currentTimeMillis();
        long et = bt;
        int num = mbls.split(";").length;
        try {
            // The socket is reused across calls. It is replaced when its remote address text
            // differs from the configured host or its port differs, so changing host or port takes
            // effect on the next send. The address check compares numeric address text, so the
            // socket is only kept when the host is configured in that form.
            if (m_sendSock == null) {
                m_sendSock = new Socket(sender.getSmsHost(), sender.getSmsPort());
            }
            if (!m_sendSock.getInetAddress().getHostAddress().equals(sender.getSmsHost())) {
                m_sendSock.close();
                m_sendSock = new Socket(sender.getSmsHost(), sender.getSmsPort());
            }
            if (m_sendSock.getPort() != sender.getSmsPort()) {
                m_sendSock.close();
                m_sendSock = new Socket(sender.getSmsHost(), sender.getSmsPort());
            }
            // The 5000 ms timeout bounds each blocking read of the reply; a timeout surfaces as an
            // IOException, which lands in the catch below and closes the socket.
            m_sendSock.setTcpNoDelay(true);
            m_sendSock.setSoTimeout(5000);

            String b64str = "";
            // Picks the byte encoding that goes under Base64. English and unknown formats use the
            // platform default charset, CN_UTF uses UTF-16BE, and CN uses GBK. Flash uses UTF-16BE
            // and rewrites fmt to 24, so msgFmt carries 24 rather than the caller's value.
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
            default :
                b64str = Base64.encode(sms.getBytes());
            break;
            }

            // Fee elements are added only when code and type are both non-null and non-empty and
            // the amount is positive. For example, code and type set with amount 0 send no fee
            // elements at all.
            boolean hasFee = false;
            if (feeCode != null && feeType != null && feeCode.length() > 0 && feeType.length() > 0
                    && feeAmount > 0) {
                hasFee = true;
            }

            // Values are appended as they are, without XML escaping, so rpid, numbers and sender
            // suffix must not contain markup characters; the message text itself is safe because
            // it is Base64.
            StringBuffer sb = new StringBuffer();
            sb.append("<?xml version=\"1.0\" encoding=\"GB2312\" ?>\n");
            sb.append("<xmlMobile>\n");
            sb.append(" <rpid>").append(rpid).append("</rpid>\n");
            sb.append("　<funCode>8002</funCode>\n");
            sb.append("    <msgNum>").append("1").append("</msgNum>\n");
            sb.append("    <msgDetail>\n");
            // The whole number list goes into one msgTo element, and msgNum stays 1 however many
            // numbers it holds.
            sb.append("    <msgTo>").append(mbls).append("</msgTo>\n");
            // An empty sender suffix leaves out msgFrom; a null one throws NullPointerException,
            // which none of the catches handle, so it escapes through the public method without a
            // retry.
            if (subFrom.length() > 0)
                sb.append("    <msgFrom>").append(subFrom).append("</msgFrom>\n");
            sb.append("    <msgFmt>").append(fmt).append("</msgFmt>\n");
            sb.append("    <msgCon>").append(b64str).append("</msgCon>\n");
            if (hasFee) {
                sb.append("　　<msgServiceId>").append(feeCode).append("</msgServiceId>\n");
                sb.append("　　<msgFeeType>").append(feeType).append("</msgFeeType>\n");
                sb.append("　　<msgFeeCode>").append(feeAmount).append("</msgFeeCode>\n");
            }
            sb.append("  </msgDetail>\n");
            sb.append("</xmlMobile>");
            String xmlStr = sb.toString();

            DataOutputStream out = new DataOutputStream(m_sendSock.getOutputStream());
            out.writeBytes(XMOP_PROTOCOL);
            out.writeShort(XMOP_VER2);
            out.writeShort(XMOP_MIT2);
            // The length field counts the whole frame: the 16-byte header (4 for "XMOP", 2 and 2
            // for the shorts, 4 for this int, 4 for the memo) plus the body. A 200-byte body gives
            // 216. The body below is written with the same getBytes("GB2312") call, so the two
            // must keep the same encoding.
            out.writeInt(xmlStr.getBytes("GB2312").length + 16);
            // The memo goes after the length; the XML body follows right after it.
            out.writeInt(XMOP_MEMO);
            out.write(xmlStr.getBytes("GB2312"), 0, xmlStr.getBytes("GB2312").length);

            // Reads a whole reply frame so that no bytes are left on the socket to confuse the
            // next read. Tag and shorts are skipped, the length minus 16 gives the body size, and
            // the body is read fully and discarded. For example, a length of 40 means 24 body
            // bytes. Reaching the end of the stream early throws EOFException, an IOException.
            if (bRes) {
                DataInputStream in = new DataInputStream(m_sendSock.getInputStream());
                in.skipBytes(4);
                in.readShort();
                in.readShort();
                int inlen = in.readInt() - 16;
                in.readInt();
                byte[] inbyte = new byte[inlen];
                in.readFully(inbyte, 0, inlen);
            }

            // Success means only that the frame was written and, if asked for, a reply frame was
            // read; the reply content is never inspected.
            et = System.currentTimeMillis();
            logger.info("rpid[" + rpid + "] SubFrom[" + subFrom + "] Method[CMPP] mbls["
                    + mbls + "] res[0] time[" + (et - bt) + "]");
            return true;
        } catch (UnknownHostException e) {
            try {
                m_sendSock.close();
            } catch (Exception e1) {
            }
            m_sendSock = null;
            et = System.currentTimeMillis();
            logger.error("rpid[" + rpid + "] SubFrom[" + subFrom + "] Method[CMPP] mbls["
                    + mbls + "] res[-1] time[" + (et - bt) + "] Exception[" + e
                    + "]");
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            try {
                m_sendSock.close();
            } catch (Exception e1) {
            }
            m_sendSock = null;
            et = System.currentTimeMillis();
            logger.error("rpid[" + rpid + "] SubFrom[" + subFrom + "] Method[CMPP] mbls["
                    + mbls + "] res[-1] time[" + (et - bt) + "] Exception[" + e
                    + "]");
            e.printStackTrace();
            return false;
        }
    }

    //CMPP短信发送,功能号8901
    private boolean cmppSendSms(boolean bRes, String rpid, String subFrom, String mbls,
            int fmt, String sms, String feeCode, String feeType, int feeAmount) {
        long bt = System.currentTimeMillis();
        long et = bt;
        int num = mbls.split(";").length;
        try {
            if (m_sendSock == null) {
                m_sendSock = new Socket(sender.getSmsHost(), sender.getSmsPort());
            }
            if (!m_sendSock.getInetAddress().getHostAddress().equals(sender.getSmsHost())) {
                m_sendSock.close();
                m_sendSock = new Socket(sender.getSmsHost(), sender.getSmsPort());
            }
            if (m_sendSock.getPort() != sender.getSmsPort()) {
                m_sendSock.close();
                m_sendSock = new Socket(sender.getSmsHost(), sender.getSmsPort());
            }
            m_sendSock.setTcpNoDelay(true);
            m_sendSock.setSoTimeout(5000);

            String b64str = "";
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
            default :
                b64str = Base64.encode(sms.getBytes());
            break;
            }

            // Same all-three rule: with a missing code, missing type or non-positive amount, the
            // whole fee group is left out.
            boolean hasFee = false;
            if (feeCode != null && feeType != null && feeCode.length() > 0 && feeType.length() > 0
                    && feeAmount > 0) {
                hasFee = true;
            }

            StringBuffer sb = new StringBuffer();
            sb.append("<?xml version=\"1.0\" encoding=\"GB2312\" ?>\n");
            sb.append("<xmlMobile>\n");
            sb.append(" <rpid>").append(rpid).append("</rpid>\n");
            sb.append("　<funCode>8901</funCode>\n");
            sb.append("    <msgNum>").append("1").append("</msgNum>\n");
            sb.append("    <msgDetail>\n");
            sb.append("    <msgTo>").append(mbls).append("</msgTo>\n");
            if (subFrom.length() > 0)
                sb.append("    <msgFrom>").append(subFrom).append("</msgFrom>\n");
            sb.append("    <msgFmt>").append(fmt).append("</msgFmt>\n");
            sb.append("    <msgCon>").append(b64str).append("</msgCon>\n");
            if (hasFee) {
                sb.append("　　<msgServiceId>").append(feeCode).append("</msgServiceId>\n");
                sb.append("　　<msgFeeType>").append(feeType).append("</msgFeeType>\n");
                sb.append("　　<msgFeeCode>").append(feeAmount).append("</msgFeeCode>\n");
            }
            sb.append("  </msgDetail>\n");
            sb.append("</xmlMobile>");
            String xmlStr = sb.toString();

            DataOutputStream out = new DataOutputStream(m_sendSock.getOutputStream());
            out.writeBytes(XMOP_PROTOCOL);
            out.writeShort(XMOP_VER2);
            out.writeShort(XMOP_MIT2);
            out.writeInt(xmlStr.getBytes("GB2312").length + 16);
            out.writeInt(XMOP_MEMO);
            out.write(xmlStr.getBytes("GB2312"), 0, xmlStr.getBytes("GB2312").length);

            // Consumes exactly one reply frame per request, so request and reply stay paired on
            // the reused socket.
            if (bRes) {
                DataInputStream in = new DataInputStream(m_sendSock.getInputStream());
                in.skipBytes(4);//XMOP
                in.readShort();//XMOP_VER2
                in.readShort();//XMOP_MIT2
                int inlen = in.readInt() - 16;
                in.readInt();//XMOP_MEMO
                byte[] inbyte = new byte[inlen];
                in.readFully(inbyte, 0, inlen);
            }

            et = System.currentTimeMillis();
            logger.info("rpid[" + rpid + "] SubFrom[" + subFrom + "] Method[CMPP] mbls[" + mbls
                    + "] res[0] time[" + (et - bt) + "]");
            return true;
        } catch (UnknownHostException e) {
            try {
                m_sendSock.close();
            } catch (Exception e1) {
            }
            m_sendSock = null;
            et = System.currentTimeMillis();
            logger.error("rpid[" + rpid + "] SubFrom[" + subFrom + "] Method[CMPP] mbls[" + mbls
                    + "] res[-1] time[" + (et - bt) + "] Exception[" + e + "]");
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            try {
                m_sendSock.close();
            } catch (Exception e1) {
            }
            m_sendSock = null;
            et = System.currentTimeMillis();
            logger.error("rpid[" + rpid + "] SubFrom[" + subFrom + "] Method[CMPP] mbls[" + mbls
                    + "] res[-1] time[" + (et - bt) + "] Exception[" + e + "]");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * CMPP短信发送,可指定功能号fCode及validTime(14位时才发送)
     */
    private boolean cmppSendSms(boolean bRes, String rpid, String subFrom, String mbls,
    		int fmt, String sms, String feeCode, String feeType, int feeAmount
    		, String fCode, String validTime) {
    	
    	long bt = System.currentTimeMillis();
    	long et = bt;
    	int num = mbls.split(";").length;
    	try {
    		if (m_sendSock == null) {
    			m_sendSock = new Socket(sender.getSmsHost(), sender.getSmsPort());
    		}
    		if (!m_sendSock.getInetAddress().getHostAddress().equals(sender.getSmsHost())) {
    			m_sendSock.close();
    			m_sendSock = new Socket(sender.getSmsHost(), sender.getSmsPort());
    		}
    		if (m_sendSock.getPort() != sender.getSmsPort()) {
    			m_sendSock.close();
    			m_sendSock = new Socket(sender.getSmsHost(), sender.getSmsPort());
    		}
    		m_sendSock.setTcpNoDelay(true);
    		m_sendSock.setSoTimeout(5000);
    		
    		String b64str = "";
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
    		default :
    			b64str = Base64.encode(sms.getBytes());
    			break;
    		}
    		
    		// The validity time is only considered inside the fee group, so a message without a
    		// complete fee never carries it.
    		boolean hasFee = false;
    		if (feeCode != null && feeType != null && feeCode.length() > 0 && feeType.length() > 0
    				&& feeAmount > 0) {
    			hasFee = true;
    		}
    		
    		StringBuffer sb = new StringBuffer();
    		sb.append("<?xml version=\"1.0\" encoding=\"GB2312\" ?>\n");
    		sb.append("<xmlMobile>\n");
    		sb.append(" <rpid>").append(rpid).append("</rpid>\n");
    		sb.append("　<funCode>").append(fCode).append("</funCode>\n");
    		sb.append("    <msgNum>").append("1").append("</msgNum>\n");
    		sb.append("    <msgDetail>\n");
    		sb.append("      <msgTo>").append(mbls).append("</msgTo>\n");
    		if (subFrom.length() > 0)
    			sb.append("      <msgFrom>").append(subFrom).append("</msgFrom>\n");
    		sb.append("      <msgFmt>").append(fmt).append("</msgFmt>\n");
    		sb.append("      <msgCon>").append(b64str).append("</msgCon>\n");
    		if (hasFee) {
    			sb.append("　　  <msgServiceId>").append(feeCode).append("</msgServiceId>\n");
    			sb.append("　　  <msgFeeType>").append(feeType).append("</msgFeeType>\n");
    			sb.append("　　  <msgFeeCode>").append(feeAmount).append("</msgFeeCode>\n");
    			// Only a string of exactly 14 characters is sent; for example, a 12-character
    			// value, or any value on a message without fee, is dropped with no error.
    			if (validTime != null && validTime.length() == 14) {
    				sb.append("　　  <msgValidTime>").append(validTime).append("</msgValidTime>\n");
    			}
    		}
    		sb.append("  </msgDetail>\n");
    		sb.append("</xmlMobile>");
    		String xmlStr = sb.toString();
    		
    		DataOutputStream out = new DataOutputStream(m_sendSock.getOutputStream());
    		out.writeBytes(XMOP_PROTOCOL);
    		out.writeShort(XMOP_VER2);
    		out.writeShort(XMOP_MIT2);
    		out.writeInt(xmlStr.getBytes("GB2312").length + 16);
    		out.writeInt(XMOP_MEMO);
    		out.write(xmlStr.getBytes("GB2312"), 0, xmlStr.getBytes("GB2312").length);
    		
    		// Waits for and discards one reply frame, keeping request and reply paired on the
    		// shared socket.
    		if (bRes) {
    			DataInputStream in = new DataInputStream(m_sendSock.getInputStream());
    			in.skipBytes(4);//XMOP
    			in.readShort();//XMOP_VER2
    			in.readShort();//XMOP_MIT2
    			int inlen = in.readInt() - 16;
    			in.readInt();//XMOP_MEMO
    			byte[] inbyte = new byte[inlen];
    			in.readFully(inbyte, 0, inlen);
    		}
    		
    		et = System.currentTimeMillis();
    		logger.info("rpid[" + rpid + "] SubFrom[" + subFrom + "] Method[CMPP] mbls[" + mbls
    				+ "] fCode[" + fCode + "] res[0] time[" + (et - bt) + "]");
    		return true;
    	} catch (UnknownHostException e) {
    		try {
    			m_sendSock.close();
    		} catch (Exception e1) {
    		}
    		m_sendSock = null;
    		et = System.currentTimeMillis();
    		logger.error("rpid[" + rpid + "] SubFrom[" + subFrom + "] Method[CMPP] mbls[" + mbls
    				+ "] fCode[" + fCode + "] res[-1] time[" + (et - bt) + "] Exception[" + e + "]");
    		e.printStackTrace();
    		return false;
    	} catch (IOException e) {
    		try {
    			m_sendSock.close();
    		} catch (Exception e1) {
    		}
    		m_sendSock = null;
    		et = System.currentTimeMillis();
    		logger.error("rpid[" + rpid + "] SubFrom[" + subFrom + "] Method[CMPP] mbls[" + mbls
    				+ "] fCode[" + fCode + "] res[-1] time[" + (et - bt) + "] Exception[" + e + "]");
    		e.printStackTrace();
    		return false;
    	}
    }

    /**
     * Sends one recipient as one CRLF-terminated text line and lets any I/O exception pass to
     * smppSendSms, which does the cleanup. Its encoding table differs from CMPP: CN is sent as
     * UTF-16BE with fmt rewritten to CN_UTF, and flash keeps its fmt and uses default-charset
     * bytes.
     */
    private boolean smppSendSingleSms(boolean bRes, String rpid, String subFrom, String mbl,
            int fmt, String sms) throws UnknownHostException, IOException {
        if (m_sendSock == null) {
            m_sendSock = new Socket(sender.getSmsHost(), sender.getSmsPort());
        }
        if (!m_sendSock.getInetAddress().getHostAddress().equals(sender.getSmsHost())) {
            m_sendSock.close();
            m_sendSock = new Socket(sender.getSmsHost(), sender.getSmsPort());
        }
        if (m_sendSock.getPort() != sender.getSmsPort()) {
            m_sendSock.close();
            m_sendSock = new Socket(sender.getSmsHost(), sender.getSmsPort());
        }
        // The timeout bounds the single-line reply read below; a timeout propagates as an
        // IOException.
        m_sendSock.setTcpNoDelay(true);
        m_sendSock.setSoTimeout(5000);

        String b64str = "";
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
        default :
            b64str = Base64.encode(sms.getBytes());
        }

        StringBuffer sb = new StringBuffer();
        if (subFrom.length() > 0) {
            //mobile;fmt;content;7777+subfrom
            sb.append(mbl).append(";").append(fmt).append(";").append(b64str).append(";").append(
                    "7777").append(subFrom).append("\r\n");
        } else {
            //mobile;fmt;content;7777
            sb.append(mbl).append(";").append(fmt).append(";").append(b64str).append(";").append(
                    "7777").append("\r\n");
        }
        String line = sb.toString();

        DataOutputStream out = new DataOutputStream(m_sendSock.getOutputStream());
        // The line is encoded with the platform default charset; the Base64 part and the fixed
        // separators are ASCII.
        out.write(line.getBytes(), 0, line.getBytes().length);

        // Reads one reply line and ignores its text; a closed stream makes readLine return null,
        // which still counts as success.
        if (bRes) {
            InputStreamReader isr = new InputStreamReader(m_sendSock.getInputStream());
            BufferedReader br = new BufferedReader(isr);
            br.readLine();
        }
        return true;
    }

    /**
     * Sends the numbers one line at a time, starting from the resume index m_smppSent. For
     * example, with "a;b;c" and a failure on b, the index stays 1, so the caller's retry sends b
     * and c but not a again. The caller sets the index to 0 before the first attempt.
     */
    private boolean smppSendSms(boolean bRes, String rpid, String subFrom, String mbls, int fmt,
            String sms) {
        long bt = System.currentTimeMillis();
        long et = bt;
        int i;
        // Each number after splitting on ';' is sent as a separate line on the same socket. If one
        // fails, the retry in the caller goes on from that number.
        String[] ml = mbls.split(";");
        int num = ml.length;
        try {
            for (i = m_smppSent; i < num; i++) {
                smppSendSingleSms(bRes, rpid, subFrom, ml[i], fmt, sms);
                // Moved forward only after a number's line, and its reply if asked for, has gone
                // through, so a failed number is sent again on the retry.
                m_smppSent = i + 1;
            }
            et = System.currentTimeMillis();
            logger.info("rpid[" + rpid + "] SubFrom[" + subFrom + "] Method[SMPP] mbls[" + mbls
                    + "] res[0] time[" + (et - bt) + "]");
            return true;
        } catch (UnknownHostException e) {
            try {
                m_sendSock.close();
            } catch (Exception e1) {
            }
            m_sendSock = null;
            et = System.currentTimeMillis();
            logger.error("rpid[" + rpid + "] SubFrom[" + subFrom + "] Method[SMPP] mbls[" + mbls
                    + "] res[-1] time[" + (et - bt) + "] Exception[" + e + "]");
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            try {
                m_sendSock.close();
            } catch (Exception e1) {
            }
            m_sendSock = null;
            et = System.currentTimeMillis();
            logger.error("rpid[" + rpid + "] SubFrom[" + subFrom + "] Method[SMPP] mbls[" + mbls
                    + "] res[-1] time[" + (et - bt) + "] Exception[" + e + "]");
            e.printStackTrace();
            return false;
        }
    }

    //CMPP WAP PUSH
    private boolean cmppSendWapPush(boolean bRes, String rpid, String subFrom, String mbls,
            int fmt, String subject, String url) {
        long bt = System.currentTimeMillis();
        long et = bt;
        int i;
        int num = mbls.split(";").length;
        // Called before the try, so anything it throws is not caught by the handlers in this
        // method.
        String[] s = WapPushToString.getWapPush(subject, url);
        try {
            if (m_sendSock == null) {
                m_sendSock = new Socket(sender.getSmsHost(), sender.getSmsPort());
            }
            if (!m_sendSock.getInetAddress().getHostAddress().equals(sender.getSmsHost())) {
                m_sendSock.close();
                m_sendSock = new Socket(sender.getSmsHost(), sender.getSmsPort());
            }
            if (m_sendSock.getPort() != sender.getSmsPort()) {
                m_sendSock.close();
                m_sendSock = new Socket(sender.getSmsHost(), sender.getSmsPort());
            }
            m_sendSock.setTcpNoDelay(true);
            m_sendSock.setSoTimeout(5000);

            StringBuffer sb = new StringBuffer();
            sb.append("<?xml version=\"1.0\" encoding=\"GB2312\" ?>\n");
            sb.append("<xmlMobile>\n");
            sb.append(" <rpid>").append(rpid).append("</rpid>\n");
            sb.append("　<funCode>8901</funCode>\n");
            sb.append("    <msgNum>").append("1").append("</msgNum>\n");
            // An empty array from getWapPush yields a frame with no msgDetail at all, which is
            // still written and counted as success.
            for (i = 0; i < s.length; i++) {
                sb.append("    <msgDetail>\n");
                sb.append("    <msgTo>").append(mbls).append("</msgTo>\n");
                if (subFrom.length() > 0)
                    sb.append("    <msgFrom>").append(subFrom).append("</msgFrom>\n");
                sb.append("    <msgFmt>").append(fmt).append("</msgFmt>\n");
                sb.append("    <msgCon>").append(s[i]).append("</msgCon>\n");
                sb.append("    <msgUdhi>").append("1").append("</msgUdhi>\n");
                sb.append("  </msgDetail>\n");
            }
            sb.append("</xmlMobile>");
            String xmlStr = sb.toString();

            DataOutputStream out = new DataOutputStream(m_sendSock.getOutputStream());
            out.writeBytes(XMOP_PROTOCOL);
            out.writeShort(XMOP_VER2);
            out.writeShort(XMOP_MIT2);
            out.writeInt(xmlStr.getBytes("GB2312").length + 16);
            out.writeInt(XMOP_MEMO);
            out.write(xmlStr.getBytes("GB2312"), 0, xmlStr.getBytes("GB2312").length);

            // Reads and discards one reply frame, in the same way as the text paths.
            if (bRes) {
                DataInputStream in = new DataInputStream(m_sendSock.getInputStream());
                in.skipBytes(4);//XMOP
                in.readShort();//XMOP_VER2
                in.readShort();//XMOP_MIT2
                int inlen = in.readInt() - 16;
                in.readInt();//XMOP_MEMO
                byte[] inbyte = new byte[inlen];
                in.readFully(inbyte, 0, inlen);
            }
            et = System.currentTimeMillis();
            logger.info("rpid[" + rpid + "] SubFrom[" + subFrom + "] Method[CMPPWAP] mbls[" + mbls
                    + "] res[0] time[" + (et - bt) + "]");
            return true;
        } catch (UnknownHostException e) {
            try {
                m_sendSock.close();
            } catch (Exception e1) {
            }
            m_sendSock = null;
            et = System.currentTimeMillis();
            logger.error("rpid[" + rpid + "] SubFrom[" + subFrom + "] Method[CMPPWAP] mbls[" + mbls
                    + "] res[-1] time[" + (et - bt) + "] Exception[" + e + "]");
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            try {
                m_sendSock.close();
            } catch (Exception e1) {
            }
            m_sendSock = null;
            et = System.currentTimeMillis();
            logger.error("rpid[" + rpid + "] SubFrom[" + subFrom + "] Method[CMPPWAP] mbls[" + mbls
                    + "] res[-1] time[" + (et - bt) + "] Exception[" + e + "]");
            e.printStackTrace();
            return false;
        }
    }
    
    //带收费的WAP PUSH,未实现,总是返回false
    public boolean sendWapPush(boolean bRes, String rpid, String subFrom, String mbls, int fmt, String subject, String url, String feeCode, String feeType, int feeAmount) {
    	return false;
    }

    /**
     * Configures protocol, host and port on the shared instance and prints two status lines. No
     * send method is called, so the printed result is always the initial false.
     */
    public static void main(String[] args) throws Exception {
        CmppSender010 smc = CmppSender010.getInstance();
        boolean b = false;
        System.out.println("c010...begin");

        smc.setProtocol("CMPP");

        smc.setSmsHost("10.10.1.51");
        smc.setSmsPort(8901);
     
        System.out.println("send .... OK[" + b + "]");

    }

}
