// Stand-in for the B4J runtime library: clock and the process-wide date/time formats.
package anywheresoftware.b4a.keywords;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateTime {
	private static volatile String dateFormat = "yyyy-MM-dd";
	private static final String timeFormat = "HH:mm:ss";

	public static long getNow() {
		return System.currentTimeMillis();
	}

	public static void setDateFormat(String format) {
		dateFormat = format;
	}

	public static String Date(long ticks) {
		return new SimpleDateFormat(dateFormat).format(new java.util.Date(ticks));
	}

	public static String Time(long ticks) {
		return new SimpleDateFormat(timeFormat).format(new java.util.Date(ticks));
	}

	/** Parses with the current date format; bad input throws. */
	public static long DateParse(String date) {
		try {
			return new SimpleDateFormat(dateFormat).parse(date).getTime();
		} catch (ParseException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}
}
