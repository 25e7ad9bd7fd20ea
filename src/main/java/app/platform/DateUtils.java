/*
 * Millisecond constants and default-time-zone Calendar helpers that find the next occurrence of a
 * clock time and compare calendar days.
 */
package app.platform;

import java.util.Calendar;

public class DateUtils {

  public static long ONE_HOUR_MILLIS = (long) (1000 * 3600);
  /**
   * 86,400,000 fits in an int, so the int multiplication before the cast does not overflow.
   */
  public static long ONE_DAY_MILLIS = (long) (1000 * 3600 * 24);

  public static long nextTimeAt(int hour, int minute) {
    // 获取当前时间
    Calendar calendar = Calendar.getInstance();

    // 如果当前时间已经过了指定的时和分，则返回明天的该时间
    if (calendar.get(Calendar.HOUR_OF_DAY) > hour ||
            (calendar.get(Calendar.HOUR_OF_DAY) == hour && calendar.get(Calendar.MINUTE) > minute)) {
      calendar.add(Calendar.DAY_OF_MONTH, 1);
    }

    // 设置时间为指定的时和分
    calendar.set(Calendar.HOUR_OF_DAY, hour);
    // Seconds and milliseconds keep their current values: at 07:10:42, a call for 9:00 returns
    // today at 09:00:42.
    calendar.set(Calendar.MINUTE, minute);

    return calendar.getTimeInMillis();
  }

  public static boolean isSameDay(long timeStamp1, long timeStamp2) {
    // 获取两个时间戳的日历对象
    Calendar calendar1 = Calendar.getInstance();
    Calendar calendar2 = Calendar.getInstance();

    // 设置日历对象的时间为对应时间戳
    calendar1.setTimeInMillis(timeStamp1);
    calendar2.setTimeInMillis(timeStamp2);

    // 比较两个日历对象的年份和一年中的第几天是否相同
    return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
            calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
  }
}
