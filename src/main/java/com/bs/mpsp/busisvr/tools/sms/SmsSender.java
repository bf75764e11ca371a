package com.bs.mpsp.busisvr.tools.sms;

import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * 短信发送类的接口，方便以后扩展
 */
public abstract class SmsSender {
    /**
     * log4j日志记录实例
     */
    protected Logger logger = Logger.getLogger(this.getClass().getName());

    /**
     * CMPP协议号。
     */
    protected static int PROTOCOL_CMPP = 0;
    /**
     * SMPP协议号。
     */
    protected static int PROTOCOL_SMPP = 1;

    /**
     * 协议(由setProtocol方法来设定)
     */
    protected int m_protocol = PROTOCOL_CMPP;

    /**
     * One connection per sender instance, reused across sends. Subclasses set it to null after a
     * failure so the next send reconnects.
     */
    protected Socket m_sendSock = null;

    /**
     * How many numbers of the current SMPP list have gone out, so that a retry goes on from the
     * first number not yet sent. Each send sets it to 0 before its first attempt.
     */
    protected int m_smppSent = 0;

    /**
     * 短信中心ip地址。
     */
    private String m_smsHost = "127.0.0.1";
    /**
     * 短信中心port端口
     */
    private int m_smsPort = 8901;
    /**
     * 该短信发送对象的连接并发数，目前一个发送对象的连接并发数不超过15个
     */
    private int m_speed = 1;

    /**
     * Format codes passed as fmt. The 431 CMPP sender transmits 16 as 24, and its SMPP path
     * transmits 15 as 8.
     */
    public static final int SMS_FMT_EN = 0;
    public static final int SMS_FMT_CN_UTF = 8;
    public static final int SMS_FMT_CN = 15;
    public static final int SMS_FMT_FLASH = 16;

    //短信筛选的特征(主要是电信平台使用)
    private String rpidPre = "C9999";
    /**
     * An empty value means no sender code is added to outgoing messages.
     */
    private String subFrom = "";
    
    /**
     * 获得对象Pre属性的值
     * 
     * @return 当前对象的Pre属性
     */
    public String getRpidPre() {
        return rpidPre;
    }

    /**
     * 设置对象的Pre属性
     * 
     * @param pre 要设置的新的Pre属性
     */
    public void setRpidPre(String pre) {
        // The prefix is cut to 5 characters, e.g. "ABCDEFG" becomes "ABCDE". A null argument
        // throws NullPointerException.
        if (pre.length() > 5) {
            rpidPre = pre.substring(0, 5);
        } else {
            rpidPre = pre;
        }
    }
    
    /**
     * 获得对象SubFrom属性的值
     * 
     * @return 当前对象的SubFrom属性
     */
    public String getSubFrom() {
        return subFrom;
    }

    /**
     * 修改对象的SubFrom属性
     * 
     * @param from 要设置的新的SubFrom属性
     */
    public void setSubFrom(String from) {
        subFrom = from;
    }

    /**
     * 获得对象协议的值
     * 
     * @return 当前对象的协议
     */
    public int getProtocol() {
        return m_protocol;
    }

    /**
     * 设置对象协议的值
     * 
     * @param p 要设置的新的协议
     */
    public void setProtocol(String p) {
        // Matching ignores case. Any other string leaves the current protocol unchanged.
        if (p.equalsIgnoreCase("CMPP")) {
            m_protocol = PROTOCOL_CMPP;
        } else if (p.equalsIgnoreCase("SMPP")) {
            m_protocol = PROTOCOL_SMPP;
        }
    }

    /**
     * 设置对象ip地址的值
     * 
     * @param ip 要设置的ip地址的值
     */
    public void setSmsHost(String ip) {
        m_smsHost = ip;
    }

    /**
     * 获得对象ip地址的值
     * 
     * @return 当前对象ip地址
     */
    public String getSmsHost() {
        return m_smsHost;
    }

    /**
     * 设置对象Port端口的值
     * 
     * @param port 要设置的Port端口的值
     */
    public void setSmsPort(int port) {
        m_smsPort = port;
    }

    /**
     * 获得对象Port端口的值
     * 
     * @return 当前对象的Port端口的值
     */
    public int getSmsPort() {
        return m_smsPort;
    }

    /**
     * 设置该短信发送对象的速度，即并发点数目
     * 
     * @param speed 要设置的速度
     */
    public void setSpeed(int speed) {
        //最小并发数为1
        if (speed <= 0) {
            // The value is clamped to 1..15, e.g. 0 becomes 1 and 20 becomes 15.
            m_speed = 1;
            //最大并发数为15
        } else if (speed >= 15) {
            m_speed = 15;
        } else {
            m_speed = speed;
        }
    }

    /**
     * 获得该短信发送对象的速度，即并发点数目
     * 
     * @return 当前发送对象的速度
     */
    public int getSpeed() {
        return m_speed;
    }

    /**
     * 该方法让当前对象的线程休眠指定的毫秒。
     * 
     * @param msec 休眠的毫秒数目
     */
    public static void sleep(long msec) {
        // An interrupt ends the pause early and is not passed on, so a retry starts sooner.
        try {
            Thread.sleep(msec);
        } catch (InterruptedException e) {
        }
    }

    /**
     * 发送短信抽象方法，该方法由下一级子类实现。
     * 
     * @param mbls String 手机号码列表(mobile1;mobile2;……;mobilen)
     * @param fmt int 短信格式(fmt: 0:英文/短信发送 8:中文(USC2)/长短信 15:汉字(GBK)/长短信)
     * @param sms String 短信内容(该内容为原文,支持64KB)
     * @return boolean
     */
    public abstract boolean sendSms(String mbls, int fmt, String sms);

    /**
     * 发送短信抽象方法，该方法由下一级子类实现。
     * 
     * @param rpid String 接口的消息唯一主键
     * @param subFrom String 电信平台短信业务代码
     * @param mbls String 手机号码列表(mobile1;mobile2;……;mobilen)
     * @param fmt int 短信格式(fmt: 0:英文/短信发送 8:中文(USC2)/长短信 15:汉字(GBK)/长短信)
     * @param sms String 短信内容(该内容为原文,支持64KB)
     * @return boolean
     */
    public abstract boolean sendSms(String rpid, String subFrom, String mbls,
                             int fmt, String sms);

    /**
     * 发送短信抽象方法，该方法由下一级子类实现。
     * 
     * @param bRes boolean 是否需要应答
     * @param rpid String 接口的消息唯一主键
     * @param subFrom String 电信平台短信业务代码
     * @param mbls String 手机号码列表(mobile1;mobile2;……;mobilen)
     * @param fmt int 短信格式(fmt: 0:英文/短信发送 8:中文(USC2)/长短信 15:汉字(GBK)/长短信)
     * @param sms String 短信内容(该内容为原文,支持64KB)
     * @return boolean
     */
    public abstract boolean sendSms(boolean bRes, String rpid, String subFrom,
                             String mbls, int fmt, String sms);

    /**
     * WAP推送信息抽象方法，该方法由下一级子类实现。
     * 
     * @param bRes boolean 是否需要应答
     * @param rpid String 接口的消息唯一主键
     * @param subFrom String 电信平台短信业务代码
     * @param mbls String 手机号码列表(mobile1;mobile2;……;mobilen)
     * @param fmt int 短信格式(fmt: 0:英文/短信发送 8:中文(USC2)/长短信 15:汉字(GBK)/长短信)
     * @param subject String WAPPUSH内容
     * @param url String 资源的地址
     * @return boolean
     */
    public abstract boolean sendWapPush(boolean bRes, String rpid, String subFrom,
                             String mbls, int fmt, String subject,String url);

	/**
	 * The 431 sender makes only one attempt for fee messages, unlike the three attempts of
	 * sendSms.
	 */
	public abstract boolean sendSmsWithFee(String rpid, String subFrom,
			String mbls, int fmt, String sms, String feeCode, String feeType,
			int feeAmount);

	public abstract boolean sendSmsWithFee(boolean bRes, String rpid,
			String subFrom, String mbls, int fmt, String sms, String feeCode,
			String feeType, int feeAmount);

	public abstract boolean sendWapPush(boolean bRes, String rpid, String subFrom,
			String mbls, int fmt, String subject,
			String url, String feeCode, String feeType, int feeAmount);
}
