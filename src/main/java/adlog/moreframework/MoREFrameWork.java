package adlog.moreframework;

import adlog.more.transport.MoRE;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date/time conversion between epoch milliseconds and the Progress-style date + integer time the
 * server data files use (a date string and the seconds since midnight, local time).
 */
public class MoREFrameWork {

	private static final String LOG_SOURCE = MoREFrameWork.class.getSimpleName() + ": ";

	/**
	 * One moment in every form the app uses. E.g. 5 March 2024 09:07:30 gives dateString
	 * "20240305", timeString "090730", timeValue 32850, dateStringShort "05/03",
	 * timeStringShort "09:07", dateStringShort2 "240305", dateStringLong2 "05/03/2024".
	 */
	public static class progressDateTime {
		public long   epochTime;
		public String dateString;       // yyyyMMdd: server files, records sent, file names (sort by time)
		public String timeString;       // HHmmss
		public int    timeValue;        // seconds since midnight
		public String dateStringShort;  // dd/MM, as the screens show dates
		public String timeStringShort;  // HH:mm
		public String dateStringShort2; // yyMMdd, the 6-position date of a trip id
		public String dateStringLong2;  // dd/MM/yyyy
	}

	/**
	 * Fills all the strings and timeValue from epochTime.
	 */
	public static void calcProgressDTT(progressDateTime pdt) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(pdt.epochTime);
		pdt.dateString = format("yyyyMMdd", cal);
		pdt.timeString = format("HHmmss", cal);
		pdt.timeValue = cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
		pdt.dateStringShort = format("dd/MM", cal);
		pdt.timeStringShort = format("HH:mm", cal);
		pdt.dateStringShort2 = format("yyMMdd", cal);
		pdt.dateStringLong2 = format("dd/MM/yyyy", cal);
	}

	/**
	 * Computes epochTime from dateString (yyyyMMdd) and timeValue (seconds since midnight). A date
	 * that can't be read gives epochTime 0.
	 */
	public static void calcEpochDTT(progressDateTime pdt) {
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(pdt.dateString));
			cal.set(Calendar.HOUR_OF_DAY, pdt.timeValue / 3600);
			cal.set(Calendar.MINUTE, pdt.timeValue / 60 % 60);
			cal.set(Calendar.SECOND, pdt.timeValue % 60);
			pdt.epochTime = cal.getTimeInMillis();
		} catch (Exception e) {
			MoRE.writeToLog(LOG_SOURCE + "Ongeldige datum: " + pdt.dateString + " err=" + e.getMessage());
			pdt.epochTime = 0;
		}
	}

	private static String format(String pattern, Calendar cal) {
		return new SimpleDateFormat(pattern, Locale.US).format(cal.getTime());
	}
}
