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

public class CmppSender028 extends SmsSender {

	/**
	 * The CMPP protocol, host and port are fixed here. Callers get the instance through
	 * getInstance.
	 */
	private CmppSender028()
	{
		super.setProtocol("CMPP");
		super.setSmsHost("203.0.113.23");
		super.setSmsPort(8928);
	}

  private static CmppSender028 sender = null;

  /**
   * Always returns the one shared instance, which is created on first use.
   */
  public static synchronized CmppSender028 getInstance()
  {
    if(sender==null)
    {
      sender = new CmppSender028();
    }

    return sender;
  }

  //XMOP packet header fields
	private String	XMOP_PROTOCOL = "XMOP";
	private short	XMOP_VER2     = 1;
	private short	XMOP_MIT2     = 1;
	private int		XMOP_MEMO     = 1;


	/**
	 * Sends a message with a generated rpid and the default sub-from number.
	 * @param mbls - recipient numbers, separated by ';'
	 * @param fmt  - message format
	 * @param sms  - message text
	 * @return true if sent
	 */
	public boolean sendSms(String mbls, int fmt, String sms)
	{
    SequenceUtil su = SequenceUtil.getInstance();
    // rpid is the prefix followed by the sequence for the key "<prefix>.rpid", formatted to width
    // 8.
    String rpid = sender.getRpidPre() + SequenceUtil.formatSequence(su.getSequence(sender.getRpidPre() + ".rpid"),8);

    return sendSms(true,rpid,sender.getSubFrom(),mbls,fmt,sms);
	}

	public synchronized boolean sendSms(String rpid,String subFrom,String mbls,int fmt,String sms)
	{
		return sendSms(true,rpid,subFrom,mbls,fmt,sms);
	}

	/**
	 * Sends a message, retrying up to two more times on failure.
	 * @param bRes    - whether to wait for the gateway's response
	 * @param rpid    - request id
	 * @param subFrom - sub-from number appended to the sender
	 * @param mbls    - recipient numbers, separated by ';'
	 * @param fmt     - message format
	 * @param sms     - message text
	 * @return true if sent
	 */
	public synchronized boolean sendSms(boolean bRes,String rpid,String subFrom,String mbls,int fmt,String sms)
	{
		boolean b = false;
		// Up to three attempts, waiting 200 ms and then 1000 ms. The lock is held throughout, so
		// other callers wait for every attempt and socket timeout.
		if(m_protocol == PROTOCOL_CMPP)
	{
		b = cmppSendSms(bRes,rpid,subFrom,mbls,fmt,sms,null,null,0);
		if(!b)
		{
			sleep(200);
			b = cmppSendSms(bRes,rpid,subFrom,mbls,fmt,sms,null,null,0);
			if(!b)
			{
				sleep(1000);
				b = cmppSendSms(bRes,rpid,subFrom,mbls,fmt,sms,null,null,0);
			}
		}
	}
	else if(m_protocol == PROTOCOL_SMPP)
	{
		m_smppSent = 0;
		b = smppSendSms(bRes,rpid,subFrom,mbls,fmt,sms);
		if(!b)
		{
			sleep(200);
			b = smppSendSms(bRes,rpid,subFrom,mbls,fmt,sms);
			if(!b)
			{
				sleep(1000);
				b = smppSendSms(bRes,rpid,subFrom,mbls,fmt,sms);
			}
		}
	}
	return b;
}
	/**
	 * Sends a message with fee information (fees are only sent over CMPP).
	 * @param feeCode   - service id
	 * @param feeType   - fee type
	 * @param feeAmount - fee amount
	 * @return true if sent
	 */
  public synchronized boolean sendSmsWithFee(String rpid,String subFrom,String mbls, int fmt, String sms,String feeCode ,String feeType , int feeAmount)
  {
    return sendSmsWithFee(true,rpid,subFrom,mbls,fmt,sms,feeCode,feeType,feeAmount);
  }

  public synchronized boolean sendSmsWithFee(boolean bRes,String rpid,String subFrom,String mbls, int fmt, String sms,String feeCode ,String feeType , int feeAmount)
  {
    boolean b = false;
    // Unlike sendSms, there is no retry here. Over SMPP the fee arguments are dropped.
    if(m_protocol == PROTOCOL_CMPP)
    {
      b = cmppSendSms(bRes,rpid,subFrom,mbls,fmt,sms,feeCode,feeType,feeAmount);
    }
    else if(m_protocol == PROTOCOL_SMPP)
    {
      m_smppSent = 0;
      b = smppSendSms(bRes,rpid,subFrom,mbls,fmt,sms);
    }
    return b;
  }

	private boolean cmppSendSms(boolean bRes,String rpid,String subFrom,String mbls,int fmt,String sms,String feeCode ,String feeType , int feeAmount)
	{
		long bt = System.currentTimeMillis();
		long et = bt;

    int num = mbls.split(";").length;
		try
		{
      //reuse the connection, reconnecting if it points elsewhere
			if(m_sendSock==null)
			{
				m_sendSock = new Socket( sender.getSmsHost() , sender.getSmsPort() );
			}
			// The socket is reopened whenever the configured host or port no longer matches the
			// open connection.
			if(!m_sendSock.getInetAddress().getHostAddress().equals(sender.getSmsHost()))
			{
				m_sendSock.close();
				m_sendSock = new Socket( sender.getSmsHost() , sender.getSmsPort() );
			}
			if(m_sendSock.getPort()!=sender.getSmsPort())
			{
				m_sendSock.close();
				m_sendSock = new Socket( sender.getSmsHost() , sender.getSmsPort() );
			}
			m_sendSock.setTcpNoDelay(true);
			// The 5 s read timeout bounds the wait for a reply. Expiry raises IOException, which
			// drops the socket and lets the caller retry.
			m_sendSock.setSoTimeout(5000);

      String b64str = "";
    switch(fmt)
      {
      case SMS_FMT_EN:
          b64str =  Base64.encode(sms.getBytes());
          break;
      case SMS_FMT_CN:
          b64str =  Base64.encode(sms.getBytes("GBK"));
          break;
      case SMS_FMT_FLASH:
          // Over CMPP, format 16 is sent as UTF-16BE and reported as 24. The changed fmt is what
          // goes into msgFmt.
          fmt=24;
          b64str =  Base64.encode(sms.getBytes("UTF-16BE"));
          break;
      case SMS_FMT_CN_UTF:
          b64str =  Base64.encode(sms.getBytes("UTF-16BE"));
          break;
      default:
          b64str =  Base64.encode(sms.getBytes());
      }

      boolean hasFee = false;
      // Fee elements are added only when the code and type are non-empty and the amount is
      // positive. Otherwise the message goes out without fee data.
      if(feeCode!=null && feeType!=null && feeCode.length()>0 && feeType.length()>0 && feeAmount>0)
      {
        hasFee = true;
      }

      StringBuffer sb = new StringBuffer();
      sb.append("<?xml version=\"1.0\" encoding=\"GB2312\" ?>\n");
      sb.append("<xmlMobile>\n");
      sb.append(" <rpid>").append(escapeXml(rpid)).append("</rpid>\n");
      sb.append("　<funCode>8901</funCode>\n");
      sb.append("    <msgNum>").append("1").append("</msgNum>\n");
      sb.append("    <msgDetail>\n");
      sb.append("    <msgTo>").append(escapeXml(mbls)).append("</msgTo>\n");
      // msgFrom is omitted for an empty subFrom. A null subFrom throws NullPointerException, which
      // is not caught here.
      if(subFrom.length()>0)
      {
        sb.append("    <msgFrom>").append(escapeXml(subFrom)).append("</msgFrom>\n");
      }
      sb.append("    <msgFmt>").append(fmt).append("</msgFmt>\n");
      // Base64 text contains no XML special characters, so it is not escaped.
      sb.append("    <msgCon>").append(b64str).append("</msgCon>\n");

      if(hasFee)
      {
        sb.append("　　<msgServiceId>").append(escapeXml(feeCode)).append("</msgServiceId>\n");
        sb.append("　　<msgFeeType>").append(escapeXml(feeType)).append("</msgFeeType>\n");
        sb.append("　　<msgFeeCode>").append(feeAmount).append("</msgFeeCode>\n");
      }

      sb.append("  </msgDetail>\n");

      sb.append("</xmlMobile>");
    String xmlStr = sb.toString();

    DataOutputStream out = new DataOutputStream(m_sendSock.getOutputStream());

    //header: tag, version, type, total length (body + 16-byte header), memo
    out.writeBytes(XMOP_PROTOCOL);
    out.writeShort(XMOP_VER2);
    out.writeShort(XMOP_MIT2);
    // The length field counts the whole packet: the 16-byte header (4-byte tag, two shorts, two
    // ints) plus the body bytes, e.g. a 200-byte body gives 216. It must use the same encoding as
    // the write below, or the gateway reads the wrong number of bytes.
    out.writeInt(xmlStr.getBytes("GB2312").length+16);
    out.writeInt(XMOP_MEMO);

    out.write(xmlStr.getBytes("GB2312"),0,xmlStr.getBytes("GB2312").length);

    if(bRes)
    {
      //read and discard the response packet
      DataInputStream in = new DataInputStream(m_sendSock.getInputStream());
      // This skips the tag and reads past the version and type. Only the length is used.
      in.skipBytes(4);
      in.readShort();
      in.readShort();
      // The reply header repeats that layout, so subtracting 16 leaves the body length, e.g. 48
      // gives a 32-byte body.
      int inlen=in.readInt()-16;
      in.readInt();
      byte[] inbyte = new byte[inlen];
      in.readFully(inbyte,0,inlen);
    }

    et = System.currentTimeMillis();
    logger.info(new StringBuffer("rpid[").append(rpid).append("] SubFrom["
                                 ).append(subFrom).append("] Host[028] Method[CMPP] mbls[").append(mbls
                                                                 ).append("] res[").append(0).append("] time[").append(et - bt).append("]").toString());

    return true;
    }
    catch(UnknownHostException e)
    {
      // Closing and clearing the socket makes the next attempt open a new connection.
      try{m_sendSock.close();}catch(Exception e2){}
      m_sendSock = null;
      et = System.currentTimeMillis();
    logger.error(new StringBuffer("rpid[").append(rpid).append("] SubFrom["
                                   ).append(subFrom).append("] Host[028] Method[CMPP] mbls[").append(mbls
                                                                   ).append("] res[").append(-1).append("] time[").append(et - bt).append("] Exception[").append(e).append("]").toString());
      e.printStackTrace();
      return false;
    }
  	catch (IOException e)
  	{
      try{m_sendSock.close();}catch(Exception e2){}
      m_sendSock = null;
      et = System.currentTimeMillis();
    logger.error(new StringBuffer("rpid[").append(rpid).append("] SubFrom["
                                   ).append(subFrom).append("] Host[028] Method[CMPP] mbls[").append(mbls
                                                                   ).append("] res[").append(-1).append("] time[").append(et - bt).append("] Exception[").append(e).append("]").toString());
      e.printStackTrace();
      return false;
  	}
	}


	/**
	 * Sends a message to a single number over SMPP.
	 * @param rpid    - request id
	 * @param subFrom - sub-from number
	 * @param mbl     - recipient number
	 * @param fmt     - message format
	 * @param sms     - message text
	 * @return true if sent
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	private boolean smppSendSingleSms(boolean bRes,String rpid,String subFrom,String mbl,int fmt,String sms) throws UnknownHostException, IOException
	{
  	if(m_sendSock==null)
  	{
  		m_sendSock = new Socket( sender.getSmsHost() , sender.getSmsPort() );
  	}
  	if(!m_sendSock.getInetAddress().getHostAddress().equals(sender.getSmsHost()))
  	{
  		m_sendSock.close();
  		m_sendSock = new Socket( sender.getSmsHost() , sender.getSmsPort() );
  	}
  	if(m_sendSock.getPort()!=sender.getSmsPort())
  	{
  		m_sendSock.close();
  		m_sendSock = new Socket( sender.getSmsHost() , sender.getSmsPort() );
  	}
  	m_sendSock.setTcpNoDelay(true);
  	m_sendSock.setSoTimeout(5000);

    String b64str = "";
    switch(fmt)
    {
    case SMS_FMT_EN:
        b64str =  Base64.encode(sms.getBytes());
        break;
    case SMS_FMT_CN:
        b64str =  Base64.encode(sms.getBytes("UTF-16BE"));
        // Over SMPP, format 15 is re-encoded as UTF-16BE and reported as 8, while 16 keeps the
        // default charset and its own code.
        fmt = SMS_FMT_CN_UTF;
        break;
    case SMS_FMT_FLASH:
        b64str =  Base64.encode(sms.getBytes());
        break;
    case SMS_FMT_CN_UTF:
        b64str =  Base64.encode(sms.getBytes("UTF-16BE"));
        break;
    default:
        b64str =  Base64.encode(sms.getBytes());
    }

	  //line format: number;format;content;sender
	  StringBuffer sb = new StringBuffer();
	  if(subFrom.length()>0)
	  {
	  	// Each message is one CRLF-terminated line: number;format;content;7777 followed by
	  	// subFrom.
	  	sb.append(mbl).append(";").append(fmt).append(";").append(b64str).append(";"
	  			).append("7777").append(subFrom).append("\r\n");
	  }
	  else
	  {
	  	sb.append(mbl).append(";").append(fmt).append(";").append(b64str).append(";"
	  			).append("7777").append("\r\n");
	  }
	  String line = sb.toString();

	  DataOutputStream out = new DataOutputStream(m_sendSock.getOutputStream());

    out.write(line.getBytes(),0,line.getBytes().length);

    if(bRes)
    {
      InputStreamReader isr = new InputStreamReader(m_sendSock.getInputStream());
      BufferedReader br = new BufferedReader(isr);

      // The method waits for one reply line and ignores its content. Only an exception makes the
      // send fail.
      br.readLine();
    }

    return true;
	}

	/**
	 * Sends a message over SMPP, one number at a time.
	 * @param bRes
	 * @param rpid
	 * @param subFrom
	 * @param mbls
	 * @param fmt
	 * @param sms
	 * @return true if sent to all numbers
	 */
	private boolean smppSendSms(boolean bRes,String rpid,String subFrom,String mbls,int fmt,String sms)
	{
		long bt = System.currentTimeMillis();
		long et = bt;

		String[] ml = mbls.split(";");
		int num = ml.length;
		try
		{
			// Sending stops at the first number that throws, after earlier numbers have already
			// gone out. A retry from sendSms goes on from the number that failed.
			for(int i=m_smppSent;i<num;i++)
			{
				smppSendSingleSms(bRes,rpid,subFrom,ml[i],fmt,sms);
				m_smppSent = i+1;
			}

			et = System.currentTimeMillis();

			logger.info(new StringBuffer("rpid[").append(rpid).append("] SubFrom[").append(subFrom
	    		).append("] Method[SMPP] mbls[").append(mbls).append("] res[").append(0).append("] time[").append(et - bt).append("]").toString());

			return true;
		}
    catch(UnknownHostException e)
    {
      // Closing and clearing the socket makes the next send open a new connection.
      try{m_sendSock.close();}catch(Exception e2){}
      m_sendSock = null;
      et = System.currentTimeMillis();

	    logger.error(new StringBuffer("rpid[").append(rpid).append("] SubFrom[").append(subFrom
                                      ).append("] Method[SMPP] mbls[").append(mbls).append("] res[").append(-1).append("] time[").append(et - bt).append("] Exception[").append(e).append("]").toString());
      e.printStackTrace();
      return false;
    }
  	catch (IOException e)
  	{
      try{m_sendSock.close();}catch(Exception e2){}
      m_sendSock = null;
      et = System.currentTimeMillis();

	    logger.error(new StringBuffer("rpid[").append(rpid).append("] SubFrom[").append(subFrom
                                      ).append("] Method[SMPP] mbls[").append(mbls).append("] res[").append(-1).append("] time[").append(et - bt).append("] Exception[").append(e).append("]").toString());
    	e.printStackTrace();
      return false;
  	}
	}

	/**
	 * Escapes the five XML special characters one at a time, e.g. "a&b" becomes "a&amp;b". Null
	 * input returns null.
	 */
	private static String escapeXml(String s)
	{
		if(s==null)
		{
			return null;
		}
		StringBuffer r = new StringBuffer(s.length());
		for(int i=0;i<s.length();i++)
		{
			char c = s.charAt(i);
			switch(c)
			{
			case '&': r.append("&amp;"); break;
			case '<': r.append("&lt;"); break;
			case '>': r.append("&gt;"); break;
			case '"': r.append("&quot;"); break;
			case '\'': r.append("&apos;"); break;
			default: r.append(c);
			}
		}
		return r.toString();
	}

	/**
	 * WAP push is not supported by this sender and always returns false.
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
