/*
 * Static helpers used across the app: list access and integer parsing with fallbacks, showing a
 * dialog fragment in place of one with the same tag, and appending ad statistics to a JSON list
 * kept by PreferenceManager. They also pull thread and forum ids out of forum links, clear stored
 * data, trim bracketed title suffixes and test bits. The link parsers return 0 through
 * parseIntOrDefault when a link matches no known form or its id is not a number.
 */
package com.evnotra.freezing.util;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.evnotra.freezing.entity.AdStatistics;
import com.evnotra.freezing.http.ApiUrls;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class CommonUtils {

    /**
     * Returns null for a null list or for any index outside 0 to size - 1, so a caller cannot tell
     * these cases from a stored null.
     */
    public static <T> T getOrNull(List<T> list, int i) {
        if (i < 0 || list == null || i >= list.size()) {
            return null;
        } else {
            return list.get(i);
        }
    }

    /**
     * A null source returns the default quietly; a malformed one such as "12a" prints the stack
     * trace and also returns the default.
     */
    public static int parseIntOrDefault(String source, int defaultValue) {
        int result = defaultValue;
        try {
            if (source != null) {
                result = Integer.parseInt(source);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void showDialogFragment(FragmentActivity fa, DialogFragment dialogFragment, String tag) {
        showDialogFragment(fa.getSupportFragmentManager(), dialogFragment, tag);
    }

    /**
     * Any fragment already shown under the tag is removed in a transaction committed ahead of the
     * one that show starts.
     */
    public static void showDialogFragment(FragmentManager fm, DialogFragment dialogFragment, String tag) {
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.commit();
        dialogFragment.show(fm, tag);
    }

    /**
     * 集合是否不空
     */
    public static <T> boolean isNotEmpty(List<T> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * 记录广告信息
     */
    public static void saveAdStatistics(AdStatistics adStatistics) {
        // Nothing is saved unless date, space and type are all positive. The whole stored list is
        // parsed, extended by one and written back, so the JSON grows with each saved entry.
        if (adStatistics.getDate() > 0 && adStatistics.getSpace() > 0 && adStatistics.getType() > 0) {
            List<AdStatistics> list = new ArrayList<>();
            Gson gson = new Gson();
            if (!TextUtils.isEmpty(PreferenceManager.getInstance().getAdStatisticsJson())) {
                Type type = new TypeToken<List<AdStatistics>>() {
                }.getType();
                list.addAll((List<AdStatistics>) gson.fromJson(PreferenceManager.getInstance().getAdStatisticsJson(), type));
            }
            list.add(adStatistics);
            PreferenceManager.getInstance().setAdStatisticsJson(gson.toJson(list));
        }
    }

    /**
     * 取贴子详情url中的tid
     */
    public static int parseThreadId(String source) {
        int result = 0;
        if (!source.startsWith("http://")) {
            source = "http://" + source;
        }
        if (source.startsWith(ApiUrls.bbsHost + "thread-") || source.startsWith("http://bbs.evnotra.com/thread-")) {
            // When the host has no hyphen, a link ending in thread-123-1-1.html splits into four
            // parts, and the second part, 123, is the id; fewer than four parts yields 0.
            String[] sources = source.split("-");
            if (sources.length >= 4) {
                result = parseIntOrDefault(sources[1], 0);
            }
        } else if (source.startsWith("http://www.evnotra.com/ivf/bbs/") || source.startsWith("http://m.evnotra.com/ivf/bbs/")) {
            String[] sources = source.split("bbs/");
            if (sources.length >= 2) {
                String s = sources[1];
                // A # trims the id only when it follows the first character, so 456#reply gives
                // 456, while a leading # makes parsing fall back to 0.
                if (s.indexOf("#") > 0) {
                    result = parseIntOrDefault(s.substring(0, s.indexOf("#")), 0);
                } else {
                    result = parseIntOrDefault(s, 0);
                }
            }
        }
        return result;
    }

    public static void clearAdCache(Context context) {
        PreferenceManager.getInstance().clearAll();
    }

    /**
     * 清除登录信息：token、uid和保存的会话cookie
     */
    public static void clearLoginData(Context context) {
        PreferenceManager spf = PreferenceManager.getInstance();
        spf.setAccessToken("");
        spf.setUid(0);
        spf.setSessionCookieName("");
    }

    public static int parseForumId(String source) {
        int result = 0;
        if (!source.startsWith("http://")) {
            source = "http://" + source;
        }
        if (source.startsWith(ApiUrls.bbsHost + "forum-")) {
            // At least three hyphen parts are needed; with a host that has no hyphen, a link
            // ending in forum-12-1.html gives 12.
            String[] sources = source.split("-");
            if (sources.length >= 3) {
                result = parseIntOrDefault(sources[1], 0);
            }
        }
        return result;
    }

    /**
     * 去掉标题后缀
     * 如 “精华(2)” 应该为 “精华”
     */
    public static String stripTitleSuffix(String source) {
        if (source != null) {
            int index = source.indexOf("(");
            // Each cut needs an index above 0, so a title that begins with a bracket is kept
            // whole. ASCII brackets are checked first, then full-width ones.
            if (index > 0) {
                source = source.substring(0, index);
            }
            index = source.indexOf("（");
            if (index > 0) {
                source = source.substring(0, index);
            }
            return source;
        } else {
            return "";
        }

    }

    /**
     * 判断第bit位是否为1
     */
    public static boolean isBitSet(int num, int bit) {
        // Bit 0 is the lowest, so num 5 with bit 2 gives true. Java masks the shift to five bits,
        // so bit 32 tests bit 0.
        return (num & (1 << bit)) != 0;
    }

}
