/*
 * Plain serializable bean of one sync target, with a getter and setter per text field and no
 * checks; an OutwardSys whose sysOwtype is "1" keeps such a record.
 */
package com.norvevo.passport.entity;

import java.io.Serializable;

/**
 * Where new users are sent for a client system (table SynInfo, key synId).
 */
public class SynInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String synId;
	/**
	 * sysId and sysEname repeat the key and name of the OutwardSys this row belongs to; nothing
	 * here keeps them in step.
	 */
	private String sysId;
	private String sysEname;
	/** protocol: http or socket */
	private String synUseAgree;
	/** server address */
	private String synSeraddr;
	/** socket port */
	private String synSockport;
	/** comma-separated user properties to send */
	private String synParamet;

	public String getSynId() {
		return synId;
	}

	public void setSynId(String synId) {
		this.synId = synId;
	}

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

	public String getSynUseAgree() {
		return synUseAgree;
	}

	public void setSynUseAgree(String synUseAgree) {
		this.synUseAgree = synUseAgree;
	}

	public String getSynSeraddr() {
		return synSeraddr;
	}

	public void setSynSeraddr(String synSeraddr) {
		this.synSeraddr = synSeraddr;
	}

	public String getSynSockport() {
		return synSockport;
	}

	/**
	 * Text; the setter accepts anything, digits or not, so callers must parse it.
	 */
	public void setSynSockport(String synSockport) {
		this.synSockport = synSockport;
	}

	public String getSynParamet() {
		return synParamet;
	}

	/**
	 * UctUser.getValues leaves out null properties, so a listed name may find no value there.
	 */
	public void setSynParamet(String synParamet) {
		this.synParamet = synParamet;
	}
}
