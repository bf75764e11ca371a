/*
 * Builds a WAP push as hex text, split into a shared head and a body, and works out how many parts
 * the body needs. makeWapPush appends the fixed head bytes and a rolling push ID, builds the body
 * around the hex of the URL and of the UTF-8 subject, then appends the part count to the head. It
 * also rewrites the static MSG_HEAD_LENGTH and MSG_BODY_SEG, which callers read to slice the body,
 * so those hold the values from the latest call only.
 */
package com.bs.mpsp.busisvr.tools.sms.util;

public class WapPushUtil
{
    public String wapHead = "";
    public String wapBody = "";
    public int msgCount;
    
    static String STR_HEAD_LENGTH = "0B";
    static String STR_HEAD_PUSH1 = "05040B8423F0";
    static String STR_HEAD_PUSH2 = "0003";
    static String STR_BODY_PUSH1 = "29060603AE81EA8DCA";
    static String STR_BODY_TAG1 = "02";
    static String STR_BODY_TAG2 = "05";
    static String STR_BODY_TAG3 = "6A";
    static String STR_BODY_TAG_BEGIN_END = "00";
    static String STR_BODY_TAG_SI_BEGIN = "45";
    static String STR_BODY_TAG_indication_BEGIN = "C6";
    static String STR_BODY_TAG_signal = "08";
    static String STR_BODY_TAG_href = "0C";
    static String STR_BODY_TAG_TXT_BEGIN = "03";
    static String STR_BODY_TAG_TAG_END = "01";
    public static int MSG_ALL_LENGTH = 280;
    public static int MSG_HEAD_LENGTH = 0;
    public static int MSG_BODY_SEG = MSG_ALL_LENGTH;
    static int nPush = 1;
    
    /**
     * The counter is increased before use, so the first ID is 2, and after 99 it wraps to 1. It is
     * static, so all calls share it.
     */
    static String getPushID()
    {
        nPush++;
        if (nPush > 99) nPush = 1;
        return StringTool.getIDString(nPush, 2);
    }
    
    public WapPushUtil()
    {}
    
    public static WapPushUtil makeWapPush(String subject, String url)
    {
        WapPushUtil wp = new WapPushUtil();
        
        //wapHead
        wp.wapHead += STR_HEAD_LENGTH;
        wp.wapHead += STR_HEAD_PUSH1 + STR_HEAD_PUSH2;
        wp.wapHead += getPushID();

        //wapBody
        wp.wapBody += STR_BODY_PUSH1 + STR_BODY_TAG1 + STR_BODY_TAG2 + STR_BODY_TAG3;
        wp.wapBody += STR_BODY_TAG_BEGIN_END;
        wp.wapBody += STR_BODY_TAG_SI_BEGIN + STR_BODY_TAG_indication_BEGIN + STR_BODY_TAG_signal
                + STR_BODY_TAG_href + STR_BODY_TAG_TXT_BEGIN;
        wp.wapBody += StringTool.makeHexString(url, "");
        wp.wapBody += STR_BODY_TAG_BEGIN_END + STR_BODY_TAG_TAG_END;

        wp.wapBody += STR_BODY_TAG_TXT_BEGIN;
        wp.wapBody += StringTool.makeHexString(subject, "UTF-8");
        wp.wapBody += STR_BODY_TAG_BEGIN_END + STR_BODY_TAG_TAG_END
                + STR_BODY_TAG_TAG_END;
        // Every part carries the head plus 2 + 2 for the count and part number, so the body is
        // cut into pieces of the room left. Example: head 20 + 4 leaves 256, a body of 300 gives 2.
        wp.msgCount = wp.wapBody.length() / (MSG_ALL_LENGTH - wp.wapHead.length() - 2 - 2);
        if (wp.wapBody.length() % (MSG_ALL_LENGTH - wp.wapHead.length() - 2 - 2) != 0) wp.msgCount++;
        wp.wapHead += StringTool.getIDString(wp.msgCount, 2);
        // The extra 2 leaves room for the part number each caller writes after the head; a
        // 22-character head gives 24 here and a segment of 256.
        MSG_HEAD_LENGTH = wp.wapHead.length() + 2;
        MSG_BODY_SEG = MSG_ALL_LENGTH - MSG_HEAD_LENGTH;
        
        return wp;
    }

    
}
