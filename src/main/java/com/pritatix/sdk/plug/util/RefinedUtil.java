/*
 * Small helpers for the gift views: seconds to a duration text, seconds to a whole day count, a
 * color string applied to a TextView, and the letters then digits of a string.
 */
package com.pritatix.sdk.plug.util;

import android.graphics.Color;
import android.widget.TextView;

import com.pritatix.sdk.util.PreCheck;

public class RefinedUtil {
    /**
     * 3700 seconds gives 1 hour and 3700 % 3600 / 60 = 1 minute; 90000 gives 1 day and 25 % 24 = 1
     * hour. Zero, negative values and up to 60 seconds all give zero hours zero minutes.
     */
    public static String parseSeconds(Long l){
        String time;
        if (l > 0 && l <= 60){
            time = "0小时0分钟";
        }else if (l > 60 && l < 60 * 60){
            time = "0小时" + l / (60) + "分钟";
        }else if (l >= 60 * 60 && l <= 60 * 60 * 24){
            time = l / (60 * 60) + "小时" + l % (60 * 60) / (60) + "分钟";
        }else if (l > 60 * 60 * 24){
            time = l / (60 * 60 * 24) + "天" + (l / (60 * 60)) % (24) + "小时";
        }else {
            time = "0小时0分钟";
        }
        return time;
    }

    /**
     * Up to 86400 seconds counts as 1 day; 90000 gives 90000 / 86400 + 1 = 2.
     */
    public static long parseDays(Long l){
        long day = 1;
        if (l > 60 * 60 * 24){
            day = (l/(60*60*24)) + 1;
        }
        return day;
    }

    public static void setTextColor(TextView text,String color){
        try {
            if (PreCheck.isAnyBlankOrNull(color))return;
            text.setTextColor(Color.parseColor(color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取字符串中的英文字母，后接其中的数字
     */
    public static  String getLetter(String msg) {
        // For "a1b2" this returns "ab12"; a null msg throws inside the try and yields "0".
        try {
            StringBuffer sb = new StringBuffer();
            int len = msg.length();
            for (int i = 0; i < len; i++) {
                char c = msg.charAt(i);
                if (c <= 'z' && c >= 'a' || c <= 'Z' && c >= 'A') {
                    sb.append(c);
                }
            }
            msg = msg.replaceAll("\\D+","");
            return sb+msg;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

}
