/*
 * Write-only value object: the setters fill it and buildJson is the only way the values come back
 * out, as one JSON object whose camel-case keys match the field names. No setter checks its input,
 * so nulls and empty strings are kept as given.
 */
package com.ixnovio.platform.api.people;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A player's profile as People reads it from the server.
 */
public class User {

	private String userId;

	private String nickname;

	private String sex;

	private String birthday;

	private String thumb;

	private String firstRegionCode;

	private String firstRegionName;

	private String lastRegionCode;

	private String lastRegionName;

	/**
	 * The three bound fields are ints, so unset ones read 0. This code gives no meaning to their
	 * values; it only copies them into the JSON.
	 */
	private int facebookBound;

	private int googlePlusBound;

	private int twitterBound;

	private String facebookDetail;

	private String googlePlusDetail;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setFirstRegionCode(String firstRegionCode) {
		this.firstRegionCode = firstRegionCode;
	}

	public void setFirstRegionName(String firstRegionName) {
		this.firstRegionName = firstRegionName;
	}

	public void setLastRegionCode(String lastRegionCode) {
		this.lastRegionCode = lastRegionCode;
	}

	public void setLastRegionName(String lastRegionName) {
		this.lastRegionName = lastRegionName;
	}

	public void setFacebookBound(int facebookBound) {
		this.facebookBound = facebookBound;
	}

	public void setGooglePlusBound(int googlePlusBound) {
		this.googlePlusBound = googlePlusBound;
	}

	public void setTwitterBound(int twitterBound) {
		this.twitterBound = twitterBound;
	}

	public void setFacebookDetail(String facebookDetail) {
		this.facebookDetail = facebookDetail;
	}

	public void setGooglePlusDetail(String googlePlusDetail) {
		this.googlePlusDetail = googlePlusDetail;
	}

	/**
	 * The profile as JSON, one key per field; fields never set are left out.
	 */
	public JSONObject buildJson() {
		JSONObject json = new JSONObject();
		try {
			// org.json's put removes a mapping when the value is null, so only the string fields
			// can go missing, while the three int fields are always written. For example, a user
			// with only userId "42" and facebookBound 1 gives
			// {"userId":"42","facebookBound":1,"googlePlusBound":0,"twitterBound":0}.
			json.put("userId", userId);
			json.put("nickname", nickname);
			json.put("sex", sex);
			json.put("birthday", birthday);
			json.put("thumb", thumb);
			json.put("firstRegionCode", firstRegionCode);
			json.put("firstRegionName", firstRegionName);
			json.put("lastRegionCode", lastRegionCode);
			json.put("lastRegionName", lastRegionName);
			json.put("facebookBound", facebookBound);
			json.put("googlePlusBound", googlePlusBound);
			json.put("twitterBound", twitterBound);
			json.put("facebookDetail", facebookDetail);
			json.put("googlePlusDetail", googlePlusDetail);
		} catch (JSONException e) {
			// A failure is only printed, and the object built so far is still returned.
			e.printStackTrace();
		}
		return json;
	}
}
