/*
 * Plain user record filled from a server JSON object by fromJson. It reads each key with an opt
 * getter, so an absent key gives 0 or an empty string instead of throwing. toString lists every
 * field.
 */
package com.evnotra.freezing.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	public static final int RENAMESTATUE_NO = 0;// 还没有进行修改
	public static final int RENAMESTATUE_SUCCESS = 1; // 修改成功
	public static final int RENAMESTATUE_FAILED = 2; // 修改失败
	public static final int RENAMESTATUE_ING = 3; // 修改中
	public int gender;
	public String mate;
	public int uid;
	public int pregnancy;
	public String cuid;
	public String username;
	public String access_token;
	public int isrename = 1;
	public String mateusername;

	public static User fromJson(JSONObject jo) throws JSONException {
		User user = new User();
		user.gender = jo.optInt("gender");
		user.mate = jo.optString("mate");
		user.uid = jo.optInt("uid");
		user.pregnancy = jo.optInt("pregnancy");
		user.cuid = jo.optString("cuid");
		user.username = jo.optString("username");
		user.access_token = jo.optString("access_token");
		// The fallback of 1 matches the field initializer, so a missing key and a fresh User give
		// the same isrename.
		user.isrename = jo.optInt("isrename",1);
		user.mateusername = jo.optString("mateusername");
		return user;
	}

	@Override
	public String toString() {
		return "User [gender=" + gender + ", mate=" + mate + ", uid=" + uid
				+ ", pregnancy=" + pregnancy + ", cuid=" + cuid
				+ ", username=" + username + ", access_token=" + access_token
				+ ", isrename=" + isrename + ", mateusername=" + mateusername
				+ "]";
	}
	
}
