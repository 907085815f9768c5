/* Stand-in for the maker's library class com.norvevo.uct.common.entity.Act: only the members the passport calls. */
package com.norvevo.uct.common.entity;

import java.io.Serializable;

/**
 * A right of a user in the user centre: the system it opens, named "/" + the system's sysEname.
 */
public class Act implements Serializable {

	private static final long serialVersionUID = 1L;

	private String actEname;

	public Act() {
	}

	public Act(String actEname) {
		this.actEname = actEname;
	}

	public String getActEname() {
		return actEname;
	}

	public void setActEname(String actEname) {
		this.actEname = actEname;
	}
}
