/*
 * Plain serializable bean of one login session, with a getter and setter per field and no logic;
 * it nests a LoginInfo, which must stay Serializable for the token to serialize.
 */
package com.norvevo.passport.entity;

import java.io.Serializable;

/**
 * A logged-in user, kept in the loginToken cache under its tokenId (no table).
 * userEname, email and mobile hold DesUtils-encrypted text.
 */
public class Token implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Cache key; PassportHelper.getTokenId reads the id from the cookie named by the cookieName
	 * setting, and the tests look tokens up by that cookie value.
	 */
	private String tokenId;
	private String sessionId;
	private String userId;
	/** encrypted */
	private String userEname;
	/**
	 * userCname and userId stay plain, unlike userEname; the encrypted fields come back through
	 * DesUtils.decrypt, which gives null for bad hex.
	 */
	private String userCname;
	/** encrypted */
	private String email;
	/** encrypted */
	private String mobile;
	private String userType;
	private String customerType;
	private String userLevel;
	/** yyyy-MM-dd HH:mm */
	private String loginTime;
	/** the login that made this token */
	private LoginInfo loginInfo;

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserEname() {
		return userEname;
	}

	public void setUserEname(String userEname) {
		this.userEname = userEname;
	}

	public String getUserCname() {
		return userCname;
	}

	public void setUserCname(String userCname) {
		this.userCname = userCname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getCustomerType() {
		return customerType;
	}

	public void setCustomerType(String customerType) {
		this.customerType = customerType;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public String getLoginTime() {
		return loginTime;
	}

	/**
	 * Minutes only, e.g. 12:05 where LoginInfo.lgnLasttime keeps 12:05:30.
	 */
	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}

	public LoginInfo getLoginInfo() {
		return loginInfo;
	}

	/**
	 * Holds the given object itself, so later changes to that LoginInfo show through this token.
	 */
	public void setLoginInfo(LoginInfo loginInfo) {
		this.loginInfo = loginInfo;
	}
}
