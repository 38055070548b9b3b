// Stand-in for AndBase (com.ab), which no registry serves: dp to pixels.
package com.ab.util;

import android.content.Context;

public class AbViewUtil {
	public static float dip2px(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
