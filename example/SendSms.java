/*
 * Example: sends one SMS through the library to the gateway at HOST:PORT.
 * Run: java -cp target/classes:LOG4J_JAR example/SendSms.java HOST PORT PROVCODE "MOBILES" TEXT
 */

import com.bs.mpsp.busisvr.tools.sms.SmsCenter;
import com.bs.mpsp.busisvr.tools.sms.SmsSender;
import org.apache.log4j.BasicConfigurator;

public class SendSms {
	public static void main(String[] args) {
		BasicConfigurator.configure();
		SmsSender sender = SmsCenter.getInstance(args[2]);
		sender.setSmsHost(args[0]);
		sender.setSmsPort(Integer.parseInt(args[1]));
		System.out.println(sender.sendSms(args[3], SmsSender.SMS_FMT_CN, args[4]));
	}
}
