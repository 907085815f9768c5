package com.norvevo.passport.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A user of the passport (table UctUser, key userId).
 */
public class UctUser implements Serializable {

	private static final long serialVersionUID = 1L;

	/** id, generated when the user is saved */
	private String userId;
	/** login name */
	private String userEname;
	/** display name */
	private String userCname;
	/** password hash (upper-case MD5 hex) */
	private String userPass;
	private String email;
	private String mobile;
	/** 1 in use, 0 disabled, -1 deleted */
	private Integer userStatus;
	/** T deleted, F not deleted */
	private String delStatus;
	/** "manager" may enter every system */
	private String userType;
	private String customerType;
	private String userLevel;
	/** organisation name (JWT login) */
	private String orgEname;
	/** address the user registered from */
	private String regIp;
	/** registration time, seconds since 1970 (PassportHelper.sysNowDateTypeInt) */
	private Integer createTime;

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

	public String getUserPass() {
		return userPass;
	}

	public void setUserPass(String userPass) {
		this.userPass = userPass;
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

	public Integer getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(Integer userStatus) {
		this.userStatus = userStatus;
	}

	public String getDelStatus() {
		return delStatus;
	}

	public void setDelStatus(String delStatus) {
		this.delStatus = delStatus;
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

	public String getOrgEname() {
		return orgEname;
	}

	public void setOrgEname(String orgEname) {
		this.orgEname = orgEname;
	}

	public String getRegIp() {
		return regIp;
	}

	public void setRegIp(String regIp) {
		this.regIp = regIp;
	}

	public Integer getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Integer createTime) {
		this.createTime = createTime;
	}

	/**
	 * The property values of the given user as text, keyed by property name (userEname,
	 * userPass, userStatus, ...). Properties that are null are left out.
	 */
	public static Map<String, String> getValues(UctUser user) {
		Map<String, String> map = new HashMap<String, String>();
		put(map, "userId", user.getUserId());
		put(map, "userEname", user.getUserEname());
		put(map, "userCname", user.getUserCname());
		put(map, "userPass", user.getUserPass());
		put(map, "email", user.getEmail());
		put(map, "mobile", user.getMobile());
		put(map, "userStatus", user.getUserStatus());
		put(map, "delStatus", user.getDelStatus());
		put(map, "userType", user.getUserType());
		put(map, "customerType", user.getCustomerType());
		put(map, "userLevel", user.getUserLevel());
		put(map, "orgEname", user.getOrgEname());
		put(map, "regIp", user.getRegIp());
		put(map, "createTime", user.getCreateTime());
		return map;
	}

	private static void put(Map<String, String> map, String key, Object value) {
		if (value != null) {
			map.put(key, String.valueOf(value));
		}
	}
}
