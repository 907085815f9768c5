/*
 * Plain serializable bean of a user's most recent login, with a getter and setter per text field,
 * no checks and no logic; Token.loginInfo holds one of these.
 */
package com.norvevo.passport.entity;

import java.io.Serializable;

/**
 * The last login of a user (table LoginInfo, key userEname).
 */
public class LoginInfo implements Serializable {

	/**
	 * Changing it makes instances serialized with the old value fail to deserialize, and a Token
	 * carries one of these inside it.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Being the key, it allows one row per user name, so the row can hold only the last login.
	 */
	private String userEname;
	/**
	 * Set by the caller; the bean does not check that it matches a token in the loginToken cache.
	 */
	private String tokenId;
	private String sessionId;
	/** system the login came from */
	private String sysEname;
	/**
	 * lgnLasttime, below, keeps seconds while Token.loginTime stops at minutes, so the same moment
	 * gives unequal strings, e.g. 12:05:30 against 12:05.
	 */
	private String lgnLastsys;
	/** yyyy-MM-dd HH:mm:ss */
	private String lgnLasttime;
	private String lgnLastipaddress;
	/** device text from the User-agent */
	private String lgnLastdevice;
	private String lgnLastarea;
	/** device brand */
	private String lgnJudge;

	public String getUserEname() {
		return userEname;
	}

	public void setUserEname(String userEname) {
		this.userEname = userEname;
	}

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

	public String getSysEname() {
		return sysEname;
	}

	public void setSysEname(String sysEname) {
		this.sysEname = sysEname;
	}

	public String getLgnLastsys() {
		return lgnLastsys;
	}

	public void setLgnLastsys(String lgnLastsys) {
		this.lgnLastsys = lgnLastsys;
	}

	public String getLgnLasttime() {
		return lgnLasttime;
	}

	public void setLgnLasttime(String lgnLasttime) {
		this.lgnLasttime = lgnLasttime;
	}

	public String getLgnLastipaddress() {
		return lgnLastipaddress;
	}

	public void setLgnLastipaddress(String lgnLastipaddress) {
		this.lgnLastipaddress = lgnLastipaddress;
	}

	public String getLgnLastdevice() {
		return lgnLastdevice;
	}

	public void setLgnLastdevice(String lgnLastdevice) {
		this.lgnLastdevice = lgnLastdevice;
	}

	public String getLgnLastarea() {
		return lgnLastarea;
	}

	public void setLgnLastarea(String lgnLastarea) {
		this.lgnLastarea = lgnLastarea;
	}

	public String getLgnJudge() {
		return lgnJudge;
	}

	public void setLgnJudge(String lgnJudge) {
		this.lgnJudge = lgnJudge;
	}
}
