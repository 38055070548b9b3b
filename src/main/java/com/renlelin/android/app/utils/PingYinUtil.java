/*
 * Both public methods share convert: one keeps each character's whole first pinyin reading, the
 * other keeps only its first letter. A null src throws.
 */
package com.renlelin.android.app.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Pinyin of Chinese text through pinyin4j: lower case, no tones, other characters kept as they are.
 */
public class PingYinUtil {

	/** Full pinyin, e.g. "阿莫西林" gives "amoxilin". */
	public static String getPingYin(String src) {
		return convert(src, false);
	}

	/** First letter of each character's pinyin, e.g. "阿莫西林" gives "amxl". */
	public static String converterToFirstSpell(String src) {
		return convert(src, true);
	}

	private static String convert(String src, boolean firstOnly) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// ü is written as v, so 女 gives "nv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			String[] py = null;
			try {
				// Characters with no reading, such as letters and digits, yield null or an empty
				// array and are then copied as they are.
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (py != null && py.length > 0)
				sb.append(firstOnly ? py[0].substring(0, 1) : py[0]);
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
