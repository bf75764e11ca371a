/*
 * Sends text messages to one gateway over a single shared TCP socket, in one of two wire formats
 * chosen by m_protocol. Callers get the lazily created singleton and call a public send method.
 * Those methods funnel into the six-argument sendSms or into sendSmsWithFee. These pick either the
 * CMPP path, which sends an XML body behind a binary header, or the SMPP path, which sends one
 * text line per number. Both paths reuse m_sendSock, reopen it when it is absent or aimed at
 * another host or port, and close and clear it on an I/O error so the next send reconnects.
 */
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

public class CmppSender027 extends SmsSender {
	/**
	 * Private, so the only instance comes from getInstance; fixes the protocol name, gateway host
	 * and port that every send uses.
	 */
	private CmppSender027()
	{
		super.setProtocol("CMPP");
		super.setSmsHost("10.27.1.54");
		super.setSmsPort(8927);
	}
	
	private static CmppSender027 sender = null;
	/**
	 * Synchronized so two concurrent first calls cannot build two senders; every later call
	 * returns the same object.
	 */
	public static synchronized CmppSender027 getInstance()
	{
		if (sender==null)
			sender = new CmppSender027();
		return sender;		
	}
	
	/**
	 * These four values, in order, fill the 16-byte request header: 4 ASCII bytes of the protocol
	 * name, two shorts, the total-length int and the memo int (4+2+2+4+4 = 16).
	 */
	private String 	XMOP_PROTOCOL = "XMOP";
	private short	XMOP_VER2=1;
	private short	XMOP_MIT2=1;
	private int		XMOP_MEMO=1;
	
	/**
	 * Builds rpid as the prefix followed by the next value of the sequence keyed by prefix plus
	 * ".rpid", formatted with width argument 8; for prefix "A" the key is "A.rpid". The send then
	 * waits for a reply and uses the configured subFrom.
	 */
	public boolean sendSms(String mbls,int fmt,String sms)
	{
		SequenceUtil su = SequenceUtil.getInstance();
		String rpid = new StringBuffer().append( sender.getRpidPre() ).append( SequenceUtil.formatSequence(
			su.getSequence( new StringBuffer().append( sender.getRpidPre()).append(".rpid").toString() ), 8
		) ).toString();
		
		return sendSms(true,rpid,sender.getSubFrom(),mbls,fmt,sms);
	}
	
	/**
	 * Same as the six-argument form with bRes true, so the send waits for the gateway's reply.
	 */
	public synchronized boolean sendSms(String rpid,String subFrom,String mbls,int fmt,String sms)
	{
		return sendSms(true,rpid,subFrom,mbls,fmt,sms);
	}
		
	/**
	 * Makes up to three attempts, pausing 200 ms and then 1000 ms between them. If m_protocol
	 * matches neither protocol, it returns false without sending.
	 */
	public synchronized boolean sendSms(boolean bRes,String rpid,String subFrom,String mbls,int fmt,String sms)
	{
		boolean b = false;
		if ( m_protocol==PROTOCOL_CMPP )
		{
			b = cmppSendSms(bRes,rpid,subFrom,mbls,fmt,sms,null,null,0);
			if (!b)
			{
				sleep( 200 );
				b = cmppSendSms(bRes,rpid,subFrom,mbls,fmt,sms,null,null,0);
				if (!b)
				{
					sleep( 1000 );
					b = cmppSendSms(bRes,rpid,subFrom,mbls,fmt,sms,null,null,0);
				}
			}			
		}
		else if ( m_protocol==PROTOCOL_SMPP )
		{
			// The counter is reset only here, not between retries, so a retry resumes after
			// numbers already sent. For mbls "a;b;c" where b fails, attempt two starts at b.
			m_smppSent = 0;
			b = smppSendSms(bRes,rpid,subFrom,mbls,fmt,sms);
			if (!b)
			{
				sleep( 200 );
				b = smppSendSms(bRes,rpid,subFrom,mbls,fmt,sms);
				if (!b)
				{
					sleep( 1000 );
					b = smppSendSms(bRes,rpid,subFrom,mbls,fmt,sms);
				}
			}						
		}
		return b;		
	}
	
	public synchronized boolean sendSmsWithFee(String rpid,String subFrom,String mbls,int fmt,String sms,String feeCode,String feeType,int feeAmount)
	{
		return sendSmsWithFee(true,rpid,subFrom,mbls,fmt,sms,feeCode,feeType,feeAmount);
	}
		
	/**
	 * Makes a single attempt with no retry. The fee arguments reach only the CMPP path; the SMPP
	 * path sends without them.
	 */
	public synchronized boolean sendSmsWithFee(boolean bRes,String rpid,String subFrom,String mbls,int fmt,String sms,String feeCode,String feeType,int feeAmount)
	{
		boolean b = false;
		if ( m_protocol==PROTOCOL_CMPP )
		{
			b = cmppSendSms(bRes,rpid,subFrom,mbls,fmt,sms,feeCode,feeType,feeAmount);
		}
		else if ( m_protocol==PROTOCOL_SMPP )
		{
			m_smppSent = 0;
			b = smppSendSms(bRes,rpid,subFrom,mbls,fmt,sms);
		}
		return b;
	}

	/**
	 * Sends all numbers in one request, because mbls goes whole into msgTo. It returns true once
	 * the write and any reply read finish without an exception; the reply body is read but never
	 * inspected.
	 */
	private boolean cmppSendSms(boolean bRes,String rpid,String subFrom,String mbls,int fmt,String sms,String feeCode,String feeType,int feeAmount)
	{
		long bt = System.currentTimeMillis();
		long et = bt;
		int	num = mbls.split(";").length;
		
		try{
			if (m_sendSock==null)	m_sendSock = new Socket(sender.getSmsHost(),sender.getSmsPort());
			// An existing socket is replaced when its peer address string or port differs from the
			// configured host and port.
			if (!m_sendSock.getInetAddress().getHostAddress().equals(sender.getSmsHost()) ) 
			{
				m_sendSock.close();
				m_sendSock = new Socket(sender.getSmsHost(),sender.getSmsPort());
			}
			if (m_sendSock.getPort() != sender.getSmsPort() ) 
			{
				m_sendSock.close();
				m_sendSock = new Socket(sender.getSmsHost(),sender.getSmsPort());
			}
			m_sendSock.setTcpNoDelay( true );
			// A reply slower than 5000 ms throws a SocketTimeoutException, an IOException. It is
			// caught below, drops the socket and returns false, so the caller may retry.
			m_sendSock.setSoTimeout( 5000 );
			String b64str = "";
			// EN and unknown formats use the platform default charset, CN_UTF uses UTF-16BE and CN
			// uses GBK. FLASH uses UTF-16BE and overwrites fmt with 24, so msgFmt carries 24
			// rather than the caller's value.
			switch ( fmt )
			{
				case SMS_FMT_EN:
					b64str = Base64.encode( sms.getBytes() );
					break;
				case SMS_FMT_CN_UTF:
					b64str = Base64.encode( sms.getBytes("UTF-16BE") );
					break;
				case SMS_FMT_CN:
					b64str = Base64.encode( sms.getBytes("GBK") );
					break;
				case SMS_FMT_FLASH:
					fmt=24;
					b64str = Base64.encode( sms.getBytes("UTF-16BE") );
					break;
				default:
					b64str = Base64.encode( sms.getBytes() );
					break;
			}
			
			boolean hasFee = false;
			// Fee elements are written only when both codes are non-empty and the amount is
			// positive; an amount of 0 sends a plain message.
			if (feeCode!=null && feeType!=null && feeCode.length()>0 && feeType.length()>0 && feeAmount>0)
				hasFee = true;
		
			//拼接XML		
			StringBuffer sb = new StringBuffer();
			// The declared GB2312 encoding matches the charset used below to turn this string into
			// bytes.
			sb.append( "<?xml version=\"1.0\" encoding=\"GB2312\" ?>" ).append( "\n" );

			sb.append( "<xmlMobile>" ).append( "\n" );
			sb.append( " <rpid>").append(rpid).append("</rpid>" ).append( "\n" );
			sb.append("　<funCode>8901</funCode>").append( "\n" );
			sb.append( "    <msgNum>").append( "1" ).append("</msgNum>" ).append( "\n" );
			sb.append( "    <msgDetail>" ).append( "\n" );
			sb.append( "    <msgTo>").append(mbls).append("</msgTo>" ).append( "\n" );
			// subFrom must not be null; an empty value just omits msgFrom.
			if (subFrom.length()>0) 
				sb.append( "    <msgFrom>").append(subFrom).append("</msgFrom>" ).append( "\n" );
			sb.append( "    <msgFmt>").append(fmt).append("</msgFmt>" ).append( "\n" );
			sb.append( "    <msgCon>").append(b64str).append("</msgCon>" ).append( "\n" );
			if (hasFee)
			{
				sb.append("　　<msgServiceId>").append(feeCode).append("</msgServiceId>").append("\n");
				sb.append("　　<msgFeeType>").append(feeType).append("</msgFeeType>").append("\n");
				sb.append("　　<msgFeeCode>").append(feeAmount).append("</msgFeeCode>").append("\n");
			}
			sb.append( "  </msgDetail>" ).append( "\n" );
			sb.append( "</xmlMobile>" );

			String xmlStr = sb.toString();
			
			DataOutputStream out = new DataOutputStream( m_sendSock.getOutputStream() );
			
			//写入头部
			out.writeBytes( XMOP_PROTOCOL );
			out.writeShort( XMOP_VER2 );
			out.writeShort( XMOP_MIT2 );
			// The length counts the GB2312 bytes of the XML plus the 16-byte header, so a 200-byte
			// body gives 216.
			out.writeInt( xmlStr.getBytes("GB2312").length + 16 );
			out.writeInt( XMOP_MEMO );
			
			//写入XML
			out.write( xmlStr.getBytes("GB2312"), 0, xmlStr.getBytes("GB2312").length );
			
			// The reply mirrors the request header, and its length field again includes those 16
			// header bytes.
			if (bRes)
			{
				//读取头部
				DataInputStream in = new DataInputStream( m_sendSock.getInputStream() );
				in.skipBytes( 4 );
				in.readShort();
				in.readShort();
				int inlen = in.readInt();
				in.readInt();
				
				//读取XML
				byte [] inbyte = new byte[inlen-16];
				in.readFully( inbyte, 0, inlen-16 );
			}
		
		} catch ( UnknownHostException e ) {
			try {
				// The inner catch swallows any close failure, including the case where the socket
				// was never opened.
				m_sendSock.close();
			}catch(Exception ex) {
			}
			m_sendSock=null;

			et = System.currentTimeMillis();
			logger.error(new StringBuffer().append("rpid[").append(rpid).append("]")
				.append(" SubFrom[").append(subFrom).append("]")
				.append(" Host[").append("027").append("]")
				.append(" Method[").append("CMPP").append("]")
				.append(" mbls[").append(mbls).append("]")
				.append(" res[").append(-1).append("]")
				.append(" time[").append(et-bt).append("]")
				.append(" Exception[").append(e).append("]")
				.toString() );
			e.printStackTrace();
			return false;
		} catch ( IOException e ) {
			try {
				m_sendSock.close();
			}catch(Exception ex) {
			}		
			m_sendSock=null;

			et = System.currentTimeMillis();
			logger.error(new StringBuffer().append("rpid[").append(rpid).append("]")
				.append(" SubFrom[").append(subFrom).append("]")
				.append(" Host[").append("027").append("]")
				.append(" Method[").append("CMPP").append("]")
				.append(" mbls[").append(mbls).append("]")
				.append(" res[").append(-1).append("]")
				.append(" time[").append(et-bt).append("]")
				.append(" Exception[").append(e).append("]")
				.toString() );
			e.printStackTrace();
			return false;
		}
	    
		// Reached only when no exception occurred; res 0 marks success in the log.
		et = System.currentTimeMillis();
		{
			logger.info(new StringBuffer().append("rpid[").append(rpid).append("]")
					.append(" SubFrom[").append(subFrom).append("]")
					.append(" Host[").append("027").append("]")
					.append(" Method[").append("CMPP").append("]")
					.append(" mbls[").append(mbls).append("]")
					.append(" res[").append(0).append("]")
					.append(" time[").append(et-bt).append("]")					
					.toString());
		}	    
	    return true;
	}	
	
	/**
	 * Writes one number as a single line "number;fmt;base64;7777" followed by subFrom, then CRLF,
	 * in the platform default charset. CN text is sent as UTF-16BE with fmt reported as
	 * SMS_FMT_CN_UTF, and FLASH uses the default charset. Exceptions propagate to smppSendSms.
	 */
	private boolean smppSendSingleSms(boolean bRes,String rpid,String subFrom,String mbls,int fmt,String sms) throws UnknownHostException,IOException
	{
		if (m_sendSock==null)	m_sendSock = new Socket(sender.getSmsHost(),sender.getSmsPort());
		if (!m_sendSock.getInetAddress().getHostAddress().equals(sender.getSmsHost()) ) 
		{
			m_sendSock.close();
			m_sendSock = new Socket(sender.getSmsHost(),sender.getSmsPort());
		}
		if (m_sendSock.getPort() != sender.getSmsPort() ) 
		{
			m_sendSock.close();
			m_sendSock = new Socket(sender.getSmsHost(),sender.getSmsPort());
		}
		m_sendSock.setTcpNoDelay( true );
		m_sendSock.setSoTimeout( 5000 );	
		
		String b64str = "";
		switch ( fmt )
		{
			case SMS_FMT_EN:
				b64str = Base64.encode( sms.getBytes() );
				break;
			case SMS_FMT_CN_UTF:
				b64str = Base64.encode( sms.getBytes("UTF-16BE") );
				break;
			case SMS_FMT_CN:
				b64str = Base64.encode( sms.getBytes("UTF-16BE") );
				fmt=SMS_FMT_CN_UTF;
				break;
			case SMS_FMT_FLASH:
				b64str = Base64.encode( sms.getBytes() );
				break;
			default:
				b64str = Base64.encode( sms.getBytes() );
				break;
		}
		
		StringBuffer sb = new StringBuffer();
		if (subFrom.length()>0)
			sb.append( mbls ).append(";").append(fmt).append(";").append(b64str).append(";").append("7777").append(subFrom).append("\r\n");
		else
			sb.append( mbls ).append(";").append(fmt).append(";").append(b64str).append(";").append("7777").append("\r\n");
		
		String line = sb.toString();
		DataOutputStream out = new DataOutputStream( m_sendSock.getOutputStream() );
		out.write(line.getBytes(),0,line.getBytes().length);
		// Waits for one reply line only to pace the exchange; its content is ignored.
		if (bRes)
		{
			InputStreamReader isr = new InputStreamReader(m_sendSock.getInputStream());
			BufferedReader br = new BufferedReader(isr);
			br.readLine();
		}
		
		return true;
	}
		
	/**
	 * Returns true only after every number from m_smppSent onward has been written. An empty mbls
	 * still splits into one empty entry, so one line is sent.
	 */
	private boolean smppSendSms(boolean bRes,String rpid,String subFrom,String mbls,int fmt,String sms)
	{
		long bt = System.currentTimeMillis();
		long et = bt;
		
		String ml[] = mbls.split(";");
		int		num = ml.length;
		
		try{
			// Each ';'-separated number is sent on its own. The first failure stops the loop and
			// fails this attempt; a retry goes on from that number.
			for (int i=m_smppSent;i<num;i++)
			{
				smppSendSingleSms(bRes,rpid,subFrom,ml[i],fmt,sms);
				m_smppSent = i+1;
			}
		}catch ( UnknownHostException e ) {
			// Closing and clearing the socket makes the next send open a new connection.
			try {
				m_sendSock.close();
			}catch(Exception ex) {
			}
			m_sendSock=null;
			et = System.currentTimeMillis();
			logger.error(new StringBuffer().append("rpid[").append(rpid).append("]")
				.append(" SubFrom[").append(subFrom).append("]")
				.append(" Method[").append("SMPP").append("]")
				.append(" mbls[").append(mbls).append("]")
				.append(" res[").append(-1).append("]")
				.append(" time[").append(et-bt).append("]")
				.append(" Exception[").append(e).append("]")
				.toString() );
			e.printStackTrace();
			return false;
		} catch ( IOException e ) {
			try {
				m_sendSock.close();
			}catch(Exception ex) {
			}
			m_sendSock=null;
			et = System.currentTimeMillis();
			logger.error(new StringBuffer().append("rpid[").append(rpid).append("]")
				.append(" SubFrom[").append(subFrom).append("]")
				.append(" Method[").append("SMPP").append("]")
				.append(" mbls[").append(mbls).append("]")
				.append(" res[").append(-1).append("]")
				.append(" time[").append(et-bt).append("]")
				.append(" Exception[").append(e).append("]")
				.toString() );
			e.printStackTrace();
			return false;
		}		

		et = System.currentTimeMillis();
		{
			logger.info(new StringBuffer().append("rpid[").append(rpid).append("]")
				.append(" SubFrom[").append(subFrom).append("]")
				.append(" Method[").append("SMPP").append("]")
				.append(" mbls[").append(mbls).append("]")
				.append(" res[").append(0).append("]")
				.append(" time[").append(et-bt).append("]")
				.toString());
		}	    
		
		return true;		
	}
	
	/**
	 * WAP push is not implemented for this sender; both overloads return false without touching
	 * the socket.
	 */
	public boolean sendWapPush(boolean bRes,String rpid,String subFrom,String mbls,int fmt,String subject,String url)
	{
		return false;
	}

	public boolean sendWapPush(boolean bRes,String rpid,String subFrom,String mbls,int fmt,String subject,String url,String feeCode,String feeType,int feeAmount)
	{
		return false;
	}

}
