/*
 * Plain serializable bean of a registered client system; every flag is text, so code reading it
 * must compare strings such as "1" and "0", and a null flag matches neither.
 */
package com.norvevo.passport.entity;

import java.io.Serializable;

/**
 * A client system registered with the passport (table OutwardSys, key sysId).
 */
public class OutwardSys implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Key, while sysEname below is the unique name; SynInfo rows repeat both.
	 */
	private String sysId;
	/** system name, unique */
	private String sysEname;
	private String sysCname;
	/** 1 keeps a sync record (SynInfo), 0 none */
	private String sysOwtype;
	/** 1 refused, 0 allowed */
	private String sysStatus;
	/** 1 shares the JWT audience with the other systems of type 1 */
	private String sysInterface;
	/** address the system calls from */
	private String sysAccreditip;
	/** who registered it */
	private String sysAccreditename;
	/**
	 * Registration and update times are kept as the given text; the bean sets neither.
	 */
	private String sysRegtime;
	private String sysUpdatetime;
	private String sysRemark;

	public String getSysId() {
		return sysId;
	}

	public void setSysId(String sysId) {
		this.sysId = sysId;
	}

	public String getSysEname() {
		return sysEname;
	}

	public void setSysEname(String sysEname) {
		this.sysEname = sysEname;
	}

	public String getSysCname() {
		return sysCname;
	}

	public void setSysCname(String sysCname) {
		this.sysCname = sysCname;
	}

	public String getSysOwtype() {
		return sysOwtype;
	}

	public void setSysOwtype(String sysOwtype) {
		this.sysOwtype = sysOwtype;
	}

	public String getSysStatus() {
		return sysStatus;
	}

	/**
	 * "1" refuses the system, the reverse of UctUser.userStatus, where 1 means in use; the setter
	 * takes any text.
	 */
	public void setSysStatus(String sysStatus) {
		this.sysStatus = sysStatus;
	}

	public String getSysInterface() {
		return sysInterface;
	}

	/**
	 * With "1" the system joins the shared JWT audience, which JwtUtil.uniCreateJwt takes as one
	 * comma-separated list and splits on commas.
	 */
	public void setSysInterface(String sysInterface) {
		this.sysInterface = sysInterface;
	}

	public String getSysAccreditip() {
		return sysAccreditip;
	}

	/**
	 * Stored as given; there is no format check here.
	 */
	public void setSysAccreditip(String sysAccreditip) {
		this.sysAccreditip = sysAccreditip;
	}

	public String getSysAccreditename() {
		return sysAccreditename;
	}

	public void setSysAccreditename(String sysAccreditename) {
		this.sysAccreditename = sysAccreditename;
	}

	public String getSysRegtime() {
		return sysRegtime;
	}

	public void setSysRegtime(String sysRegtime) {
		this.sysRegtime = sysRegtime;
	}

	public String getSysUpdatetime() {
		return sysUpdatetime;
	}

	public void setSysUpdatetime(String sysUpdatetime) {
		this.sysUpdatetime = sysUpdatetime;
	}

	public String getSysRemark() {
		return sysRemark;
	}

	public void setSysRemark(String sysRemark) {
		this.sysRemark = sysRemark;
	}
}
