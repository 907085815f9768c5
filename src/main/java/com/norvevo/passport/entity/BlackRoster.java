/*
 * Plain serializable bean of one barred entry: private fields with a getter and setter each and no
 * checks, so every field may be null and each time stays the exact text it was given.
 */
package com.norvevo.passport.entity;

import java.io.Serializable;

/**
 * An account and address barred from logging in (table BlackRoster, key brId).
 */
public class BlackRoster implements Serializable {

	/**
	 * Changing this value makes instances serialized with the old one fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Key of the row; nothing in the bean fills it, so it stays null until a caller sets it.
	 */
	private String brId;
	/** barred account */
	private String brAccount;
	/** barred address */
	private String brIpaddress;
	private String brRemark;
	/** yyyy-MM-dd HH:mm:ss */
	private String brCreatetime;
	/**
	 * Text like brCreatetime; the bean neither parses it nor checks it against brCreatetime.
	 */
	private String brRelievetime;
	private String brRelieveremark;
	/** who made the entry */
	private String userEname;

	public String getBrId() {
		return brId;
	}

	public void setBrId(String brId) {
		this.brId = brId;
	}

	public String getBrAccount() {
		return brAccount;
	}

	public void setBrAccount(String brAccount) {
		this.brAccount = brAccount;
	}

	public String getBrIpaddress() {
		return brIpaddress;
	}

	public void setBrIpaddress(String brIpaddress) {
		this.brIpaddress = brIpaddress;
	}

	public String getBrRemark() {
		return brRemark;
	}

	public void setBrRemark(String brRemark) {
		this.brRemark = brRemark;
	}

	public String getBrCreatetime() {
		return brCreatetime;
	}

	public void setBrCreatetime(String brCreatetime) {
		this.brCreatetime = brCreatetime;
	}

	public String getBrRelievetime() {
		return brRelievetime;
	}

	public void setBrRelievetime(String brRelievetime) {
		this.brRelievetime = brRelievetime;
	}

	public String getBrRelieveremark() {
		return brRelieveremark;
	}

	public void setBrRelieveremark(String brRelieveremark) {
		this.brRelieveremark = brRelieveremark;
	}

	public String getUserEname() {
		return userEname;
	}

	public void setUserEname(String userEname) {
		this.userEname = userEname;
	}
}
