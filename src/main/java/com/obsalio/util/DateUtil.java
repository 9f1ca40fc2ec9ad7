/*
 * Formats a Unix timestamp given in seconds as a yyyy-MM-dd string in the default time zone and
 * locale.
 */
package com.obsalio.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class DateUtil {

	public static String formatDate(long timestamp) {
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Calendar c = Calendar.getInstance();
		// Multiplies by 1000 to turn seconds into the milliseconds that Calendar expects.
		c.setTimeInMillis(timestamp * 1000);
		return sdf.format(c.getTime());
	}

}
