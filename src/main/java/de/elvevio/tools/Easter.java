package de.elvevio.tools;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Easter {

	/**
	 * Easter Sunday of the given year in the Gregorian calendar (the anonymous Gregorian algorithm).
	 */
	public static Calendar findHolyDay(int year) {
		int a = year % 19;
		int b = year / 100;
		int c = year % 100;
		int d = b / 4;
		int e = b % 4;
		int f = (b + 8) / 25;
		int g = (b - f + 1) / 3;
		int h = (19 * a + b - d - g + 15) % 30;
		int i = c / 4;
		int k = c % 4;
		int l = (32 + 2 * e + 2 * i - h - k) % 7;
		int m = (a + 11 * h + 22 * l) / 451;
		int month = (h + l - 7 * m + 114) / 31;
		int day = ((h + l - 7 * m + 114) % 31) + 1;
		return new GregorianCalendar(year, month - 1, day);
	}
}
