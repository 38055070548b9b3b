// Stand-in for AndBase (com.ab), which no registry serves: formats epoch milliseconds with a SimpleDateFormat pattern.
package com.ab.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AbDateUtil {
	public static String getStringByFormat(long milliseconds, String format) {
		return new SimpleDateFormat(format).format(new Date(milliseconds));
	}
}
