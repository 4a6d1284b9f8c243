/*
 * Formats a count of seconds as HH:mm:ss, with each part padded to two digits; hours have no cap,
 * so 360000 gives "100:00:00".
 */
package org.wlf.filedownloader_demo.util;

public class TimeUtil {

	public static String seconds2HH_mm_ss(long time) {
		long hours = 0;
		long minutes = 0;
		long seconds = 0;

		// 不足一小时的剩余秒数
		long temp = time % 3600;
		// For example, 3725 gives hours 1 and temp 125, so minutes 2 and seconds 5, which makes
		// "01:02:05".
		if (time >= 3600) {
			// 相当于时
			hours = time / 3600;
			if (temp != 0) {
				if (temp >= 60) {
					// 相当于分
					minutes = temp / 60;
					if (temp % 60 != 0) {
						// 相当于秒
						seconds = temp % 60;
					}
				} else {
					seconds = temp;
				}
			}
		} else {
			minutes = time / 60;
			if (time % 60 != 0) {
				seconds = time % 60;
			}
		}
		String dh;
		String dm;
		String ds;
		if (hours < 10) {
			dh = "0" + hours;
		} else {
			dh = "" + hours;
		}
		if (minutes < 10) {
			dm = "0" + minutes;
		} else {
			dm = "" + minutes;
		}
		if (seconds < 10) {
			ds = "0" + seconds;
		} else {
			ds = "" + seconds;
		}
		return dh + ":" + dm + ":" + ds;
	}

}
