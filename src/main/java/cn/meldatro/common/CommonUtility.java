/*
 * Checks user input against two shapes: a run of digits, or a real calendar date in yyyy-MM-dd
 * form.
 */
package cn.meldatro.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class CommonUtility {

	public static boolean IsNumber(String str) {
		return str.matches("\\d+");
	}

	/**
	 * True only for a real date written yyyy-MM-dd, e.g. 2015-10-01.
	 */
	public static boolean IsDate(String str) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		df.setLenient(false);
		try {
			df.parse(str);
		} catch (ParseException e) {
			return false;
		}
		// The strict parse already rejects a day that does not exist, but it accepts a one-digit
		// month or day and ignores trailing text; this pattern refuses both.
		return str.matches("\\d{4}-\\d{2}-\\d{2}");
	}
}
