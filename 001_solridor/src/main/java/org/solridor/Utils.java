/*
 * Static helpers for size and duration conversion, clock-style duration text, first-letter
 * capitals and time-stamped album names.
 */
package org.solridor;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils
{
	public static final String TMP_FILE_PREFIX = "SOLRIDOR";
	
	/**
	 * Example: 60 seconds gives 44100 × 60 × 2 = 5,292,000, divided by 1024 gives 5167;
	 * kBytesToSeconds(5167) returns 59 because both directions truncate.
	 */
	public static final int secondsToKBytes(int duration)
	{
		return ((int) (44100L * duration * 2L / 1024L));
	}

	public static final int kBytesToSeconds(int size)
	{
		return ((int) (1024L * size / 88200L)); 
	}

	/**
	 * Example: 3725 gives 5 seconds and 62 minutes, which become 1 hour and 2 minutes, so
	 * "01:02:05"; 125 gives "02:05" because zero hours are left out.
	 */
	public static final String toDurationText(int duration)
	{
		int seconds = duration % 60;
		duration = duration /  60;
		int minutes = duration;
		
		int hours = minutes / 60;
		minutes = minutes % 60;
		
		String result = "";
		if(hours != 0)
		{
			result += to2Digits(hours) + ":";
		}
		
		result += to2Digits(minutes) + ":" + to2Digits(seconds);
		return (result);
	}
	
	public static final String to2Digits(int i)
	{
		if(i < 10)
		{
			return ("0" + i);
		}
		return (String.valueOf(i));
	}
	
	/**
	 * An empty string comes back empty; a null argument throws a NullPointerException at length().
	 */
	public static final String upperCaseFirstLetter(String s)
	{
		if(s.length() <= 1)
		{
			return (s.toUpperCase());
		}
		return (String.valueOf(s.charAt(0)).toUpperCase() + s.substring(1));
	}
	
	public static String generateAlbumNameFromTime()
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmm");
		return (format.format(new Date(System.currentTimeMillis())));
	}
}
