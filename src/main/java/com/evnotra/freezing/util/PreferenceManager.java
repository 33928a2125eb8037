/*
 * Keeps app settings in two private SharedPreferences files behind a lazily created singleton
 * built from EfApplication.getInstance(). "config.ini" holds user state (uid, token, read posts,
 * favourite groups, limit flags) and is wiped by clearAll. "machine.ini" holds device-level data
 * (remembered user names, time zone, group statistics, generic int values) that survives clearAll.
 * Every write goes through the put helpers, which call apply. The read-post list is a
 * comma-separated string capped at 200 entries by appendCsvValue.
 */
package com.evnotra.freezing.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evnotra.freezing.common.EfApplication;

import java.util.HashSet;
import java.util.Set;

public class PreferenceManager {
	private static PreferenceManager instance;
	private SharedPreferences configPrefs;  // 常用配置
	private SharedPreferences machinePrefs; // 机器参数

	public static PreferenceManager getInstance() {
		if (instance == null) {
			instance = new PreferenceManager(EfApplication.getInstance());
		}
		return instance;
	}

	private PreferenceManager(Context context) {
		configPrefs = context.getSharedPreferences("config.ini", Context.MODE_PRIVATE);
		machinePrefs = context.getSharedPreferences("machine.ini", Context.MODE_PRIVATE);
	}

	/** Statistics */
	public void setAdStatisticsJson( String adJson) {
		putStringPref(configPrefs, "adStatisticsJson", adJson);
	}

	public String getAdStatisticsJson() {
		return configPrefs.getString("adStatisticsJson", "");
	}

	public void setUid(int uid) {
		putIntPref(configPrefs, "uid", uid);
	}

	public int getUid() {
		return configPrefs.getInt("uid", 0);
	}

	public void setAccessToken(String at) {
		putStringPref(configPrefs, "AccessToken", at);
	}

	public String getAccessToken() {
		return configPrefs.getString("AccessToken", "");
	}

	public void setSessionCookieName(String cookie) {
		putStringPref(configPrefs, "sessionCookieName", cookie);
	}

	/**
	 * An empty pid is ignored. Otherwise the current list is handed to appendCsvValue, which skips
	 * duplicates.
	 */
	public void addReadedPost(String pid) {
		String pids = configPrefs.getString("has_readed_post", "");
		if (TextUtils.isEmpty(pid))
			return;
		// 记录最多200个pid
		appendCsvValue(pid, pids, "has_readed_post");
	}

	public boolean isPostReaded(String pid) {
		if (TextUtils.isEmpty(pid))
			return false;
		return containsCsvValue(pid, "has_readed_post");
	}

	/**
	 * Rebuilds the list from orginArrays and saves it to configPrefs under prefKey. A value
	 * already present leaves result empty, so nothing is written and the stored list stays as it
	 * is. An empty original list stores the value alone.
	 */
	private void appendCsvValue(String value, String orginArrays, String prefKey) {
		StringBuffer result = new StringBuffer();
		if (!TextUtils.isEmpty(orginArrays)) {
			// 检查是否存在
			String[] vals = orginArrays.split(",");
			boolean canAdd = true;
			for (String string : vals) {
				if (string.equals(value)) {
					canAdd = false;
					break;
				}
			}
			if (canAdd) {
				int len = vals.length;
				// 删除超过最大数量范围的值
				if (len >= 200) {
					for (int i = 1; i < vals.length; i++) {
						result.append(vals[i]).append(",");
					}
					result.append(value);
				} else {
					result.append(orginArrays);
					result.append(",");
					result.append(value);
				}
			} else {
				result = new StringBuffer();
			}
		} else {
			result = new StringBuffer(value);
		}
		// 为空则不保存
		if (!TextUtils.isEmpty(result.toString()))
			putStringPref(configPrefs, prefKey, result.toString());
	}

	/**
	 * Splits the stored list on commas and needs an exact element match, so "12" is not found in
	 * "123,124".
	 */
	private boolean containsCsvValue(String value, String prefKey) {
		String values = configPrefs.getString(prefKey, "");
		if (TextUtils.isEmpty(values))
			return false;
		boolean result = false;
		String[] arr = values.split(",");
		for (String string : arr) {
			if (string.equals(value)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 判断用户是否已经收藏某个组
	 * 
	 * @param gid
	 * @return
	 */
	public boolean isInFavGroup(String gid) {
		if (TextUtils.isEmpty(gid)) {
			return false;
		}
		// A missing key gives an empty set, so the answer is false.
		Set<String> set = configPrefs.getStringSet("my_fav_group2", new HashSet<String>());
		return set.contains(gid);
	}

	/**
	 * 清除所有config
	 */
	public void clearAll() {
		// Only config.ini is cleared; machine.ini data such as history user names and group
		// statistics remain.
		SharedPreferences.Editor editor = configPrefs.edit();
		editor.clear();
		editor.apply();
	}

	/**
	 * Keeps names as a comma-separated list with the latest name first and a trailing comma; with
	 * clearHistory true, just this name is stored. Example: history "b,a," and name "a" gives
	 * "a,b,", and an empty history with name "x" gives "x,".
	 */
	public  void saveHistoryUserName(String name,boolean clearHistory) {
		StringBuffer buffer = new StringBuffer();
		if (!clearHistory) {
			String historyNames = getHistoryUserNames();
			String[] names = getHistoryUserNames().split(",");
			// contains is a substring test, but the loop below drops only exact matches and puts
			// name first. A partial match, such as "an" in "anna,", therefore ends as "an,anna,",
			// the same as the else branch.
			if (historyNames.contains(name)) {
				buffer.append(name+",");
				for(String string:names){
					if (!string.equals(name)) {
						buffer.append(string+",");
					}
				}
			}else{
				buffer.append(name+",");
				buffer.append(historyNames);
			}
		}else{
			buffer.append(name);
		}
		putStringPref(machinePrefs, "history_user_names", buffer.toString());
	}
	
	public  String getHistoryUserNames() {
		return machinePrefs.getString("history_user_names", "");
	}
	
	public int getOriginTimeZone(){
		// 8 is returned until a value is stored under this key.
		return machinePrefs.getInt("OrginTimeZone", 8);
	}
	public void setFirstGetLimit(boolean isFirstTime) {
		putBooleanPref(configPrefs, "first_get_limit", isFirstTime);
	}

	/**第一次安装执行 获取限制*/
	public boolean isFirstGetLimit() {
		// Defaults to true, so a fresh install, or a state after clearAll, reports a first fetch.
		return configPrefs.getBoolean("first_get_limit", true);
	}

	public void setPostImageLimit(boolean enableLimit) {
		putBooleanPref(configPrefs, "post_image_limit", enableLimit);
	}
	public boolean isPostImageLimit() {
		return configPrefs.getBoolean("post_image_limit", false);
	}
	
	public void addGroupStatistic(String groupId) {
		// 复制一份，直接修改getStringSet返回的集合不会被保存
		Set<String> set = new HashSet<String>(getGroupStatistics());
		set.add(groupId);
		putStringSetPref(machinePrefs, "GroupStatistics", set);
	}

	public  Set<String> getGroupStatistics() {
		return machinePrefs.getStringSet("GroupStatistics", new HashSet<String>());
	}
	/**
	 * 记录int 值到.ini文件  下次取出
	 */
	public void setIntPref(String prefKey, int value){
		// Generic int values live in machine.ini, so they survive clearAll.
		putIntPref(machinePrefs, prefKey, value);
	}
	/**
	 * 获取存储的int值 
	 */
	public int getIntPref(String prefKey, int defVal){
		return machinePrefs.getInt(prefKey, defVal);
	}
	/* 保存boolean值 */
	private void putBooleanPref(SharedPreferences sp, String key, boolean value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	private void putIntPref(SharedPreferences sp, String key, int value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.apply();
	}
	
	private void putStringPref(SharedPreferences sp, String key, String value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.apply();
	}
	
	private void putStringSetPref(SharedPreferences sp, String key, Set<String> value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putStringSet(key, value);
		editor.apply();
	}
}
