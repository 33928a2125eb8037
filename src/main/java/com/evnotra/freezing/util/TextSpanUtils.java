/*
 * Builds styled text for the UI: colored segments, spans over whole strings, and an image placed
 * before or after text. It also formats counts, checks title length, measures CJK-weighted length
 * and URL-encodes strings. buildTwoColorText and buildColoredText both end in applySpans, which
 * puts each given span over the full string.
 */
package com.evnotra.freezing.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.evnotra.freezing.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

public final class TextSpanUtils {
	/**
	 * 去除标点符号的正则表达式 ，定义如何去除标点符号，此处是去除所有的
	 */
	public static final Pattern punctuationPattern = Pattern
			.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：”“’。，、？]");

	/**
	 * colors must hold at least as many entries as texts. Text i gets colors[i], and the segments
	 * are joined in order.
	 */
	public static final SpannableStringBuilder buildColoredText(int[] colors, String[] texts) {
		int size = texts.length;
		SpannableStringBuilder builder = new SpannableStringBuilder();
		for (int i = 0; i < size; i++) {
			builder.append(applySpans(texts[i], new ForegroundColorSpan(colors[i])));
		}
		return builder;
	}

	public static SpannableString applySpans(CharSequence text, Object... spans) {
		SpannableString spannableString = new SpannableString(text);
		for (Object span : spans) {
			// Each span covers the whole text and is exclusive at both ends, so characters
			// inserted at either edge later take no style.
			spannableString.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	public static SpannableStringBuilder buildTwoColorText(int color1, String text1, int color2, String text2) {
		int[] colors = { color1, color2 };
		String[] texts = { text1, text2 };
		return buildColoredText(colors, texts);
	}

	public static SpannableString appendDrawable(CharSequence text, Drawable drawable, boolean before) {
		if (drawable == null) {
			return new SpannableString(text);
		}
		// A null drawable returns above with the text unstyled; otherwise the bounds use the
		// drawable's intrinsic size.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		CenteredImageSpan span = new CenteredImageSpan(drawable);
		SpannableString ss;
		// Three placeholder characters carry the image span. For "abc" with before false, the span
		// covers offsets 3 to 6.
		if (before) {
			ss = new SpannableString("@@@" + text);
			ss.setSpan(span, 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		} else {
			ss = new SpannableString(text + "@@@");
			ss.setSpan(span, text.length(), text.length() + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}

	/**
	 * 格式化统计计数
	 * 
	 * @param num
	 *            统计数
	 * @return 格式化后的文字，满一万以“万”为单位
	 */
	public static String formatCount(int num) {
		// Integer division truncates: 15999 gives "1万" and 9999 gives "9999". Negative numbers are
		// returned as they are.
		if (num / 10000 > 0) {
			return (num / 10000) + "万";
		} else {
			return String.valueOf(num);
		}
	}

	/**
	 * 检查标题字符数量
	 * 
	 * @param title
	 *            待检查的字符串
	 * @param context
	 * @return 字数有效则返回true，无效则返回false
	 */
	public static boolean checkTitleLength(CharSequence title, Context context) {
		// An empty title fails without a toast. Titles of 7 to 45 characters inclusive pass, and
		// each failing bound shows its own toast.
		if (TextUtils.isEmpty(title)) {
			return false;
		}
		// 标题字数
		int length = title.toString().length();

		if (length < 7) {
			Toast.makeText(context, R.string.post_title_length_too_short, Toast.LENGTH_LONG).show();
			return false;
		} else if (length > 45) {
			Toast.makeText(context, R.string.post_title_length_too_long, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * 按中文字符两倍长度计算的字符串长度
	 * 
	 * @param s
	 * @return
	 */
	public static int getChineseWeightedLength(String s) {
		// Characters from U+4E00 to U+9FA5 count 2 and all others count 1, so "ab中" gives 4. The
		// string is walked in UTF-16 units, so a surrogate pair counts 2.
		int valueLength = 0;
		String chinese = "[\u4e00-\u9fa5]";
		for (int i = 0; i < s.length(); i++) {
			String temp = s.substring(i, i + 1);
			if (temp.matches(chinese)) {
				valueLength += 2;
			} else {
				valueLength += 1;
			}
		}
		return valueLength;
	}

	/**
	 * 将null替换为空字符~
	 * 
	 * @param s
	 * @return
	 */
	public static final String nullToEmpty(String s) {
		return (s == null) ? "" : s;
	}

	/**
	 * UTF-8 URL编码，null按空字符串处理
	 */
	public static String encode(String s) {
		try {
			// URLEncoder turns spaces into "+" rather than "%20".
			return URLEncoder.encode(nullToEmpty(s), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return nullToEmpty(s);
		}
	}

}
