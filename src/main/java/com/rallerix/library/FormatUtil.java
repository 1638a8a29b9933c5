/*
 * Turns millisecond times, durations, byte counts and transfer rates into short display strings,
 * and adds small boxing and text helpers. Every size and rate formatter divides by getKiloBase, so
 * units step by 1000, not 1024. Each call builds a fresh NumberFormat in the default locale, so
 * separators follow that locale. The clock and date formatters build a SimpleDateFormat with US
 * symbols and the default time zone, and print a fixed zero string for a time of exactly 0.
 */
package com.rallerix.library;

import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FormatUtil {
	private static BandwidthManager core = null;
	
	public FormatUtil(BandwidthManager core) {
		try {
			FormatUtil.core = core;
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}
	
	public void start() {
	}
	
	public void stop() {
	}
	
	public static String formatClock(Long timeInMillis) {
		return formatClock(timeInMillis, true);
	}
	
	public static String formatClock(Long timeInMillis, Boolean incMillis) {
		// The value is read as a point in time in the default time zone, not as an elapsed span; H
		// runs 0 to 23, e.g. "14:05:09.250" with incMillis. Zero gives "0:00:00" even when
		// incMillis is set.
		return (timeInMillis == 0) ? "0:00:00" : new SimpleDateFormat("H:mm:ss" + (incMillis ? ".SSS" : ""), Locale.US).format(timeInMillis).toString();
	}
	
	public static String formatDate(Long timeInMillis, Boolean incYear) {
		// Month and day print without leading zeros; zero gives "0/0", or "0/0/00" with incYear.
		return (timeInMillis == 0) ? "0/0" + (incYear ? "/00" : "") : new SimpleDateFormat("M/d" + (incYear ? "/yy" : ""), Locale.US).format(timeInMillis).toString();
	}
	
	public static String formatDate(Long timeInMillis) {
		return formatDate(timeInMillis, true);
	}
	
	public static String formatDateTime(Long timeInMillis, Boolean incMillis) {
		return (timeInMillis == 0) ? "0/0/00 0:00:00" : new SimpleDateFormat("M/d/yy H:mm:ss" + (incMillis ? ".SSS" : ""), Locale.US).format(timeInMillis).toString();
	}
	
	public static String formatDuration(Long elapsedMillis) {
		return formatDuration(elapsedMillis, true);
	}
	
	/**
	 * Splits the span into days, hours, minutes and whole seconds, leaving off any unit that is
	 * zero except seconds. For 90,061,500 ms, 90061 s gives 1 day with 3661 s left, then 1 hour
	 * with 61 left, then 1 minute with 1 left, plus a fraction of 0.5: "1d 1h 1m 1.5s". Zero gives
	 * "0s".
	 */
	public static String formatDuration(Long elapsedMillis, Boolean incFraction) {
		// Calculate in seconds
		Long seconds = elapsedMillis / 1000, minutes = 0L, hours = 0L, days = 0L;
		Double ms = 0.0;
		// The remainder below one second, made a fraction on the next line, e.g. 1250 ms leaves
		// 250, then 0.25.
		ms = elapsedMillis - ((double)seconds * 1000.0);
		ms = ms / 1000;
		
		// Calculate days
		if (seconds >= 86400) {
			days = seconds / 86400;
			seconds -= (86400 * days);
		}
		
		// Calculate hours
		if (seconds >= 3600) {
			hours = seconds / 3600;
			seconds -= (3600 * hours);
		}
		
		// Calculate minutes
		if (seconds >= 60) {
			minutes = seconds / 60;
			seconds -= (60 * minutes);
		}
		
		// Return formatted output
		String format = "";
		format += (days > 0) ? days.toString() + "d " : "";
		format += (hours > 0) ? hours.toString() + "h " : "";
		format += (minutes > 0) ? minutes.toString() + "m " : "";
		format += seconds.toString();
		// Removing "0." turns 0.25 into ".25", so it joins the whole seconds as "1.25s"; a zero
		// fraction is left off.
		format += (incFraction && ms > 0 ? ms.toString().replace("0.", ".") : "") + "s";
		return format;
	}
    
    public static String formatSizeKb(Long bytes) {
    	return formatSizeKb(bytes, 0, 1);
    }
    
    public static String formatSizeKb(Long bytes, Integer maxFractionDigits) {
    	return formatSizeKb(bytes, 0, maxFractionDigits);
    }
    
    /**
     * Divides bytes by 1000 to get kilobytes and scales by ten to the desiredMagnitude. It prints
     * KB below 1000, MB below 1,000,000 and GB above. For 2,500,000 bytes at magnitude 0, 2500 KB
     * is at least 1000, so it divides once more: "2.5 MB".
     */
    public static String formatSizeKb(Long bytes, Integer desiredMagnitude, Integer maxFractionDigits) {
    	Float magnitude = (float) Math.pow(10, desiredMagnitude);
		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setMaximumFractionDigits(maxFractionDigits);
		Float base = Float.valueOf((float)getKiloBase());
		Float amount = bytes / (float)base;
		
		// Format number
		String format = "";
		Float localValue = magnitude * amount;
		
		if (localValue < base)
			format = formatter.format(localValue) + " KB";
		else if (localValue < (base * base)) {
			localValue = localValue / base;
			format = formatter.format(localValue) + " MB";
		} else {
			localValue = localValue / (base * base);
			format = formatter.format(localValue) + " GB";
		}
		return format;
    }
    
    public static String formatSizeMb(Long bytes) {
    	return formatSizeMb(bytes, 0, 1);
    }
    
    public static String formatSizeMb(Long bytes, Integer maxFractionDigits) {
    	return formatSizeMb(bytes, 0, maxFractionDigits);
    }
    
    /**
     * Steps the same way as formatSizeKb, but the first unit after one division by 1000 is MB, so
     * 2,500,000 gives 2500, which is at least 1000, and prints "2.5 GB". Half-up rounding applies
     * from API level 9: exactly 0.25 with one fraction digit shows as 0.3, not the default
     * half-even 0.2.
     */
    public static String formatSizeMb(Long bytes, Integer desiredMagnitude, Integer maxFractionDigits) {
    	Float magnitude = (float) Math.pow(10, desiredMagnitude);
		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setMaximumFractionDigits(maxFractionDigits);
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD)
			formatter.setRoundingMode(RoundingMode.HALF_UP);
		Float base = Float.valueOf((float)getKiloBase());
		Float amount = bytes / base;
		
		// Format number
		String format = "";
		Float localValue = magnitude * amount;
		
		if (localValue < base)
			format = formatter.format(localValue) + " MB";
		else if (localValue < (base * base)) {
			localValue = localValue / base;
			format = formatter.format(localValue) + " GB";
		} else {
			localValue = localValue / (base * base);
			format = formatter.format(localValue) + " TB";
		}
		return format;
    }
    
    public static String formatBitrate(Long bytes) {
    	return formatBitrate(bytes, 1);
    }
    
    /**
     * Multiplies by 8 to get bits and prints whole bits below 1000 as bps; otherwise divides in
     * steps of 1000. For 250,000 bytes, 2,000,000 bits is 2000 Kb, which is at least 1000, so it
     * prints "2 Mbps".
     */
    public static String formatBitrate(Long bytes, Integer maxFractionDigits) {
		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setMaximumFractionDigits(maxFractionDigits);
		
		// Format number
		String format = "";
		Long localValue = bytes * 8;
		
		if (localValue < Long.valueOf(getKiloBase()))
			format = formatter.format(localValue) + " bps";
		else {
			Float base = Float.valueOf((float)getKiloBase());
			Float floatValue = localValue / base;
			if (floatValue < base)
				format = formatter.format(floatValue) + " Kbps";
			else if (floatValue < (base * base)) {
				floatValue = floatValue / base;
				format = formatter.format(floatValue) + " Mbps";
			} else {
				floatValue = floatValue / (base * base);
				format = formatter.format(floatValue) + " Gbps";
			}
		}
		return format;
    }
    
    /**
     * The one divisor for every size and rate unit in this class, so changing it changes all of
     * them.
     */
    public static Long getKiloBase() {
		return 1000L;
    }
    
    // Generic Library
    
    public static String stackTraceToString(Throwable e) {
		// Returned when printing the trace throws, including when e is null.
		String summary = "Unable to get stack trace";
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			summary = sw.toString();
		} catch (Exception ex) {
		}
		return summary;
    }
    
    /**
     * Each toText overload calls toString on the boxed value, so a null argument throws
     * NullPointerException.
     */
    public static String toText(Boolean value) {
    	return value.toString();
    }
    
    public static String toText(Integer value) {
    	return value.toString();
    }
    
    public static String toText(Long value) {
    	return value.toString();
    }
    
    public static String toText(Float value) {
    	return value.toString();
    }
    
    public static String toText(Double value) {
    	return value.toString();
    }    
    
    public static Double toDouble(Integer value) {
    	return (double)value;
    }
    
    public static Double toDouble(Long value) {
    	return (double)value;
    }
    
    public static Double toDouble(Float value) {
    	return (double)value;
    }
    
    public static Double toDouble(Double value) {
    	return (double)value;
    }
    
    /**
     * Adds one space per count; zero or a negative count gives the empty string.
     */
    public static String spaces(Integer value) {
    	String spaces = "";
    	while (value > 0) {
    		spaces += " ";
    		value -= 1;
    	}
    	return spaces;
    }

    // The names the tables use for toText and floor
    public static String intToText(Integer value) { return toText(value); }
    public static String longToText(Long value) { return toText(value); }
    public static String formatLong(Long value) { return toText(value); }
    public static String formatInteger(Long value) { return toText(value); }
    public static String formatNumber(Integer value) { return toText(value); }
    public static String formatCount(Integer value) { return toText(value); }
    /**
     * Rounds toward negative infinity, so -2.5 gives -3; toLong below truncates toward zero and
     * gives -2.
     */
    public static Long floor(Double value) { return (long) Math.floor(value); }
    public static Long toLong(Double value) { return value.longValue(); }
}
