/*
 * Turns a title and URL into WAP push parts: builds the hex head and body with WapPushUtil, cuts
 * the body into MSG_BODY_SEG slices, prefixes each slice with the head and its part number, and
 * Base64-encodes the bytes.
 */
package com.bs.mpsp.busisvr.tools.sms.util;

import com.bs.utils.Base64;

public class WapPushToString
{
    public WapPushToString() {}
    
    public static String[] getWapPush(String title, String url)
    {
        WapPushUtil wp = WapPushUtil.makeWapPush(title, url);
        String[] rt = new String[wp.msgCount];
        
        byte[] msg = null;
        for (int i = 0; i < wp.msgCount; i++)
        {
            // The last part takes whatever tail remains, which may be shorter than a full segment.
            if (i == wp.msgCount - 1)
            {
                msg = StringTool.getFromHexString(wp.wapHead + StringTool.getIDString(i + 1, 2) + 
                    wp.wapBody.substring(WapPushUtil.MSG_BODY_SEG * i, wp.wapBody.length()));
            }
            else
            {
                msg = StringTool.getFromHexString(wp.wapHead + StringTool.getIDString(i + 1, 2) + 
                    wp.wapBody.substring(WapPushUtil.MSG_BODY_SEG * i, WapPushUtil.MSG_BODY_SEG * (i + 1)));
            }
            rt[i] = Base64.encode(msg);
        }
        return rt;
    }
}
