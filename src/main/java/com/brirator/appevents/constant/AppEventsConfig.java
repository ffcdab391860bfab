/*
 * Reads analytics event settings from app resources into static fields and builds level and
 * login-day event names. The code reads the level and login-day arrays as alternating name and
 * token entries and puts them into one shared map. getEventToken reads that map and adds any
 * missing key from a string resource. initConfig must run before getEventToken, because it creates
 * the map.
 */
package com.brirator.appevents.constant;

import androidx.collection.ArrayMap;

import com.brirator.core.common.util.ResourceUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppEventsConfig {
    public static int lyChannelId;

    public static boolean isLogEvent;

    public static void initConfig(){
        isLogEvent = ResourceUtil.findBoolByName("logevent_flag", true);
        lyChannelId = ResourceUtil.findIntegerByName("lyChannelId");

        String[] events_temp = ResourceUtil.findStringArrayByName("ev_lv_events");
        // A new map is built on every call, so running initConfig again drops tokens that
        // getEventToken cached earlier.
        ev_events_tokens = new ArrayMap<String, String>();
        if(events_temp!=null&&events_temp.length!=0) {
            // The level prefix is the first array element up to its first digit: an element "lv1"
            // gives "lv". If that element has no digit, the prefix keeps its default.
            Pattern pattern = Pattern.compile("\\d+");
            Matcher matcher = pattern.matcher(events_temp[0]);
            if (matcher.find()) {
                lvPrefix = events_temp[0].substring(0, matcher.start());
            }

            // Even indexes are event names and odd indexes are their tokens, so the array needs an
            // even length for events_temp[i + 1] to exist.
            for (int i = 0; i < events_temp.length; i +=2) {
                ev_events_tokens.put(events_temp[i], events_temp[i + 1]);
            }
        }


        // Login-day pairs go into the same map, so a name that is also in the level array takes
        // this token.
        events_temp = ResourceUtil.findStringArrayByName("ev_n_days_login");
        if(events_temp!=null&&events_temp.length!=0) {
            for (int i = 0; i < events_temp.length; i +=2) {
                ev_events_tokens.put(events_temp[i], events_temp[i + 1]);
            }
        }
    }

    /**
     * 生成Lv事件名
     * @param lv 例如 String lv = AppEventsConfig.buildLvEventName(10);
     * @return 例如 lv10
     */
    public static String buildLvEventName(int lv) {
        // Uses the prefix found by initConfig, or "lv" if initConfig has not run or found no
        // digit.
        return lvPrefix + lv;
    }
    /**
     * 生成登录 N 天的天数事件名
     * @param days 例如 String lv = AppEventsConfig.buildNDaysLoginEventName(10);
     * @return 例如 day10_login
     */
    public static String buildNDaysLoginEventName(int days) {
        return "day"+days+"_login";
    }


    /**
     * Stays null until initConfig runs, so getEventToken called before that throws
     * NullPointerException.
     */
    public static ArrayMap<String, String> ev_events_tokens;
    private static String lvPrefix = "lv";

    public static final String ev_registration = "registration";
    public static final String ev_guestLogin = "guest_login";
    public static final String ev_iap_events = "iap_events";
    public static final String ev_iap_users = "iap_users";
    //插屏广告事件
    public static final String ev_interstitial_requested = "interstitial_requested";
    public static final String ev_interstitial_opened= "interstitial_opened";
    public static final String ev_interstitial_closed= "interstitial_closed";
    public static final String ev_interstitial_clicked = "interstitial_clicked";
    //激励视频事件
    public static final String ev_rewardedvideo_requested = "rewardedvideo_requested";
    public static final String ev_rewardedvideo_opened = "rewardedvideo_opened";
    public static final String ev_rewardedvideo_rewarded = "rewardedvideo_rewarded";
    public static final String ev_rewardedvideo_clicked = "rewardedvideo_clicked";
    //开屏事件
    public static final String ev_openscreen_requested = "openscreen_requested";
    public static final String ev_openscreen_open = "openscreen_open";
    public static final String ev_openscreen_close = "openscreen_close";


    public static String getEventToken(String key){
        // A missing key is looked up once as resource "ev_" + key. Whatever comes back is stored,
        // so later calls for that key skip the resource lookup.
        if(!ev_events_tokens.containsKey(key)) {
            ev_events_tokens.put(key, ResourceUtil.findStringByName("ev_" + key));
        }
        return ev_events_tokens.get(key);
    }

    public static final String PT_ADJUST_FLAG = "Adjust";
}
