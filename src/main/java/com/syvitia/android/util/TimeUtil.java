/*
 * Static helpers that read the current time, convert between seconds and clock fields, and format
 * durations as strings. Unix-time helpers work in seconds, while countMinuteDiffer,
 * countHourDiffer and getTimestamp work in milliseconds. Date strings use Locale.US patterns in
 * the device's default time zone.
 */
package com.syvitia.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

	// 时间相差多少分钟
	public static int getItervalMinute(long t1) {
		// t1 is in seconds; the absolute value treats past and future alike, and division
		// truncates, so 119 seconds gives 1.
		long min = getCurrUnixTime() - t1;
		min = Math.abs(min)/60;
		return (int)min;
	}

	// 当前unix时间
	public static long getCurrUnixTime() {
		return System.currentTimeMillis()/1000;
	}
	public static long getCurrTimeStemp() {
		return System.currentTimeMillis();
	}

    //根据系统时间获取当前时间
    public static String getCurrTimeStampStr(){
        Date data = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return sdf.format(data);
    }

    public static long getTimestamp(String datetime) {
        long timestamp = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            // Returns milliseconds, or 0 after printing the stack trace if parsing fails.
            timestamp = sdf.parse(datetime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    //根据系统时间获取当前时间
    public static String getCurrTimeStr(){
        Date data = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        return sdf.format(data);
    }

	//计算相差分钟
	public static long countMinuteDiffer(long beginTime, long endTime) {
		// Inputs are milliseconds; the result is positive when beginTime is later and truncates
		// toward zero.
		return (beginTime - endTime) / 60000;
	}

	// 获取系统日期（年月日形式）
	public static String getDate() {
		Date data = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		return sdf.format(data);
	}

	// 显示视频时长
	public static String getShowTime(int showTimeLength) {
		String time = "";
		// 125 gives "2:05 " and 3725 gives "62:05 "; a negative length yields just the trailing
		// space.
		if (showTimeLength >= 60)
			time = (showTimeLength / 60) + ":"
					+ ((showTimeLength % 60 >= 10) ? (showTimeLength % 60) : ("0" + showTimeLength % 60));
		else if (showTimeLength >= 0)
			time = "0:" + ((showTimeLength >= 10) ? showTimeLength : "0" + showTimeLength);
		time += " ";
		return time;
	}

	/**
	 * 获取时区
	 *
	 * @return
	 */
	public static String getGMTTimeZone() {
		TimeZone defTz = TimeZone.getDefault();
		// Only the raw offset is used, so daylight saving is ignored, and integer division drops
		// part hours: +5:30 gives "GMT+5".
		int rawHour = defTz.getRawOffset() / (60 * 1000) / 60;
		return rawHour >= 0 ? "GMT+"+(rawHour):"GMT"+(rawHour);
	}



	//计算相差小时
	public static long countHourDiffer(long beginTime, long endTime) {
		return (beginTime - endTime) / (1000 * 60 * 60);
	}


	/**
	 * 秒化时
	 * @param s
	 * @return
	 */
	public static int secondToHour(int s) {
		// The % 24 keeps the hour within a day: 3725 gives 1.
		int h = s/60/60 % 24;
		return  h;
	}
	/**
	 * 秒化分
	 * @param s
	 * @return
	 */
	public static int secondToMinute(int s) {
		int h = secondToHour(s);
		int minute;
		if(h > 0) {
			// For 3725 seconds, h is 1, so minute is (3725 - 3600) / 60 = 2.
			minute = (s - h*60*60)/60;
		} else
			minute = (s)/60;
		return  minute;
	}

	public static String addZero(int time){
		return time<10 ? "0"+time : String.valueOf(time);
	}
	/**
	 * 时分换算成秒
	 * @param hour
	 * @param minute
	 * @return
	 */
	public static int HourAndMinuteToSecond(int hour, int minute) {
		return hour*60*60 + minute*60;
	}

    /**
     * 秒转时分秒 不足一小时则00:00 否则4:00:00
     *
     * @param seconds
     * @return
     */
	public static String countToTime(int seconds) {
		return countToTime(seconds,false);
	}

	public static String countToTime(int seconds,boolean isNeedHour) {
		// 3725 gives "1:02:05"; 125 gives "02:05", or "0:02:05" when isNeedHour is true; negative
		// input gives null.
		if (seconds < 0) {
			return null;
		} else if(seconds < 60*60 && !isNeedHour) {
			return String.format(Locale.ENGLISH, "%02d:%02d", seconds%3600/60, seconds%60);
		} else {
			return String.format(Locale.ENGLISH, "%d:%02d:%02d", seconds/3600, seconds%3600/60, seconds%60);
		}
	}

}
