package com.norvevo.passport.entity;

import java.io.Serializable;

/**
 * Failed logins of one address and user, kept in the loginErrToken cache under cacheId (the
 * address and the user name joined). No table.
 */
public class LonErrToken implements Serializable {

	private static final long serialVersionUID = 1L;

	/** remote address + user name */
	private String cacheId;
	private String userEname;
	/** number of failed logins, as text */
	private String loginCount;
	/** time of the last counted failure, yyyy-MM-dd HH:mm:ss */
	private String loginTime;
	/** minutes to wait, shown in the login_err_* messages */
	private String mim;

	public String getCacheId() {
		return cacheId;
	}

	public void setCacheId(String cacheId) {
		this.cacheId = cacheId;
	}

	public String getUserEname() {
		return userEname;
	}

	public void setUserEname(String userEname) {
		this.userEname = userEname;
	}

	public String getLoginCount() {
		return loginCount;
	}

	public void setLoginCount(String loginCount) {
		this.loginCount = loginCount;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}

	public String getMim() {
		return mim;
	}

	public void setMim(String mim) {
		this.mim = mim;
	}
}
