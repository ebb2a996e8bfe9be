/*
 * Static holder for the WeChat app id, which WXEntryActivity reads to build its API object.
 */
package com.bellebex.commonlib.utils;

public class WechatUtil {
    public static String appId;
}
