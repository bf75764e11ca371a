package com.bs.mpsp.busisvr.tools.sms;

import org.apache.log4j.Logger;

/**
 * 短信发送中心类，根据省份代码获取对应的短信发送实例。
 */
public class SmsCenter {
	/**
	 * log4j日志记录的实例。
	 * 
	 */
	protected Logger logger = Logger.getLogger(this.getClass().getName());

	/**
	 * 获取短信发送的实例。
	 * 
	 * @return SmsSender 短信发送的实例对象
	 */
	public static SmsSender getInstance() {
		// With no province code, the 010 sender is returned.
		return getInstance("010"); //默认返回010的短信发送实例对象
	}

	/**
	 * 获取短信发送的实例。
	 * 
	 * @param provCode 省份代码。
	 * @return SmsSender
	 */
	public static SmsSender getInstance(String provCode) {
		SmsSender sender = null;
		// provCode must not be null. Any code other than 431, 027 or 028 falls back to the 010
		// sender.
		if (provCode.equals("431")) { //431的短信发送实例对象
			sender = CmppSender431.getInstance();
		} else if (provCode.equals("027")) { //027的短信发送实例对象
			sender = CmppSender027.getInstance();
		} else if (provCode.equals("028")) {  //028的短信发送实例对象
			sender = CmppSender028.getInstance();
		} else {									//默认的010短信发送实例对象
			sender = CmppSender010.getInstance();
		}
		return sender;
	}
}
