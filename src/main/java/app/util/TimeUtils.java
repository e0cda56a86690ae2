/*
 * Converts between date strings, epoch milliseconds and display labels, reading "now" as server
 * time: the device clock plus the offset in AppState.timestamp. The relative-label methods
 * subtract a timestamp from that server time and pick seconds, minutes, hours or days through the
 * toSeconds chain. For older times they fall back to a plain yyyy-MM-dd date. On a parse failure,
 * the parsing methods keep the current time, return an empty string or return the input unchanged.
 */
package app.util;

import android.util.Log;

import app.state.AppState;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

	private final static String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private final static String DATE_PATTERN = "yyyy-MM-dd";

	public static long parseDateToMillis(String dateStr){
		SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
		Date date = new Date();
		try{
			date = format.parse(dateStr);

		}catch(Exception e){
			e.printStackTrace();
		}
		// If parsing fails, date keeps its initial value, so the current device time is returned.
		return date.getTime();
	}

	public static long getServerTimeMillis() {
		long timeStamp = new Date().getTime();
		// AppState.timestamp is the offset added to the device clock to approximate server time.
		return timeStamp + AppState.timestamp;
	}


	/**
	 * These are the thresholds for the label methods. The to* helpers below divide down from
	 * milliseconds with truncation, so 36 hours gives toDays 1.
	 */
	private static final long MILLIS_PER_MINUTE = 60000;
	private static final long MILLIS_PER_HOUR = 60*60*1000;
	private static final long MILLIS_PER_DAY = 24*60*60*1000;

	private static long toSeconds(long millis){
		return millis/1000;
	}

	private static long toMinutes(long millis){
		return toSeconds(millis)/60;
	}

	private static long toHours(long millis){
		return toMinutes(millis)/60;
	}

	private static long toDays(long millis){
		return toHours(millis)/24;
	}

	private static final String SUFFIX_SECOND_AGO = "秒前";
	private static final String SUFFIX_MINUTE_AGO = "分钟前";
	private static final String SUFFIX_HOUR_AGO = "小时前";
	private static final String SUFFIX_DAY_AGO = "天前";

	/**
	 * 将消息发布时间转换为多少事件前
	 * @param  days			发布时间
	 * @return 多少事件前
	 */
	public static String getRelativeDayLabel(long days) {
		long timeInterval = getServerTimeMillis() - days;
		// Under one day gives the today label. From two up to eight days the truncated day count
		// is used, so 3.5 days gives 3. Eight days or more falls back to the date.
		if (timeInterval < MILLIS_PER_DAY) {
			return "今天";
		} else if (timeInterval < 2 * MILLIS_PER_DAY) {
			return "1天前";
		} else if (timeInterval < 8 * MILLIS_PER_DAY) {
			long t = toDays(timeInterval);
			return (t<=0?1:t) + SUFFIX_DAY_AGO;
		} else {
			return formatDate(days);
		}
	}

	/**
	 * @param days	获得七天后的时间
	 * @return 字符串类型的时间
	 */
	public static String getDateOneWeekLater(String days) {

		String result = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date mDate = sdf.parse(days);
			Calendar mCalendar = Calendar.getInstance();
			mCalendar.setTime(mDate);

			System.out.println(sdf.format(mCalendar.getTime()));
			// Adding one WEEK_OF_MONTH moves the time forward seven days. A parse failure leaves
			// result empty.
			mCalendar.add(Calendar.WEEK_OF_MONTH, 1);
			result = sdf.format(mCalendar.getTime());

			System.out.println(sdf.format(mCalendar.getTime()));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/*
	 * 把秒格式化为00：00：00
	 */
	public static String formatDuration(int seconds) {
		//返回String类型的时分秒数
		if (seconds >= 3600) {
			// Example: 3725 seconds gives hour 1, minute 2 and second 5, printed as 01:02:05.
			// Hours are not capped, so 100 hours prints three digits.
			int hour = seconds / 3600;
			int minute = seconds % 3600 / 60;
			int second = seconds % 60;
			return TimeUtils.padTwoDigits(hour) + ":" + TimeUtils.padTwoDigits(minute) + ":"
					+ TimeUtils.padTwoDigits(second);
		} else if (seconds >= 60) {
			int minute = seconds / 60;
			int second = seconds % 60;
			return "00:" + TimeUtils.padTwoDigits(minute)
					+ ":" + TimeUtils.padTwoDigits(second);
		} else {
			return "00:00:" + TimeUtils.padTwoDigits(seconds);
		}

	}

	// 时分秒不够两位数的补足00
	public static String padTwoDigits(int i) {
		//格式化数字
		String num = "" + i;
		// Any value up to 9 gets a leading zero.
		if (i <= 9) {
			num = "0" + i;
		}
		return num;
	}

	/**
	 * 将TimeMillis类型的时间转换为多少时间前
	 * @param timeMills			发布时间
	 * @return 多少事件前
	 */
	public static String getRelativeTimeLabel(long timeMills) {
		long timeInterval = getServerTimeMillis() - timeMills;
		// A negative interval, meaning a time ahead of server now, falls into this first branch
		// and is shown as one second.
		if (timeInterval < MILLIS_PER_MINUTE) {
			long t = toSeconds(timeInterval);
			return (t>0?t:1) + SUFFIX_SECOND_AGO;
		} else if (timeInterval < 45*MILLIS_PER_MINUTE) {
			long t = toMinutes(timeInterval);
			return (t>0?t:1) + SUFFIX_MINUTE_AGO;
		} else if (timeInterval < MILLIS_PER_DAY) {
			// Intervals from 45 to 59 minutes truncate to zero hours and are shown as one hour
			// because of the clamp.
			long t = toHours(timeInterval);
			return (t>0?t:1) + SUFFIX_HOUR_AGO;
		} else if (timeInterval < 2 * MILLIS_PER_DAY) {
			return "1天前";
		} else if (timeInterval < 8 * MILLIS_PER_DAY) {
			long t = toDays(timeInterval);
			return (t>0?t:1) + SUFFIX_DAY_AGO;
		} else {
			return formatDate(timeMills);
		}
	}




	/**
	 * 将消息发布时间转换为多少事件前字符串的时间
	 * @param date			发布时间
	 * @return 多少事件前
	 */
	public static  String getRelativeTimeLabel(String date) {

		//解析字符串的时间
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_TIME_PATTERN);
		Date date1 = null;
		try{
			date1 = simpleDateFormat.parse(date);
		}catch (Exception e){
			Log.e("TimeUtils.class", e.getMessage());
		}
		if (date1 == null) {
			// Unparseable input is returned as given; the parse error is only logged.
			return date;
		}
		long timeInterval = getServerTimeMillis() - date1.getTime();
		Log.i("DBG","nowTime"+TimeUtils.getServerTimeMillis()+"date"+date1.getTime()+"delta"+timeInterval);
		if (timeInterval < MILLIS_PER_MINUTE) {
			long t = toSeconds(timeInterval);
			return (t>0?t:1) + SUFFIX_SECOND_AGO;
		} else if (timeInterval < 45*MILLIS_PER_MINUTE) {
			long t = toMinutes(timeInterval);
			return (t>0?t:1) + SUFFIX_MINUTE_AGO;
		} else if (timeInterval < MILLIS_PER_DAY) {
			long t = toHours(timeInterval);
			return (t>0?t:1) + SUFFIX_HOUR_AGO;
		} else if (timeInterval < 2 * MILLIS_PER_DAY) {
			return "1天前";
		} else if (timeInterval < 7 * MILLIS_PER_DAY) {
			long t = toDays(timeInterval);
			return (t>0?t:1) + SUFFIX_DAY_AGO;
		} else {
			return formatDate(date1.getTime());
		}
	}

	/**
	 * 将日期字符串转换为多少天前，超过范围时返回日期部分
	 * @param date			日期
	 * @return 多少天前
	 */
	public static String getRelativeDayLabel(String date) {

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PATTERN);
		Date date1 = null;
		try{
			// The date-only pattern also parses the leading date of a longer string, because
			// trailing text is ignored.
			date1 = simpleDateFormat.parse(date);
		}catch (Exception e){
			Log.e("TimeUtils.class", e.getMessage());
		}
		if (date1 == null) {
			return date;
		}
		long timeInterval = getServerTimeMillis() - date1.getTime();
		if (timeInterval < MILLIS_PER_DAY) {
			toHours(timeInterval);
			return "今天";
		} else if (timeInterval < 2 * MILLIS_PER_DAY) {
			return "1天前";
		} else if (timeInterval < 8 * MILLIS_PER_DAY) {
			long t = toDays(timeInterval);
			return (t<=0?1:t) + SUFFIX_DAY_AGO;
		} else {
			// For older dates, the text before the first space is returned, dropping any time
			// part.
			return date.contains(" ") ? date.substring(0, date.indexOf(" ")) : date;
		}
	}

	/**
	 * 格式化输出时间，保留到天
	 */
	public static String formatDate(long date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date(date));
	}

	/**
	 * 将日期转换为milliseconds
     */
	public static long parseDateTimeToMillis(String dateStr, boolean plusOneday) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_PATTERN);
		Date date = new Date();
		try{
			date = format.parse(dateStr);
		}catch(Exception e){
			e.printStackTrace();
		}
		// plusOneday adds exactly 86,400,000 ms.
		return plusOneday ? date.getTime() + MILLIS_PER_DAY : date.getTime();
	}
	
	public static long parseDateMinuteToMillis(String dateStr, int plusMinute) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date();
		try{
			date = format.parse(dateStr);
		}catch(Exception e){
			e.printStackTrace();
		}
		return date.getTime();
	}

	public static String getCurrentDateString() {
		Date date = new Date();
		// Uses the device clock and Date's default toString format, without the server offset.
		return date.toString();
	}

	public static String getServerDateTime() {
		SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_PATTERN);
		long timeStamp = System.currentTimeMillis();

		timeStamp = timeStamp + AppState.timestamp;
		return format.format(new Date(timeStamp));
	}

}
