/* Stand-in for the maker's library class com.norvevo.uct.common.LoginUser: only the members the passport calls. */
package com.norvevo.uct.common;

import com.norvevo.uct.common.entity.Act;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A logged-in user as the user centre sees it: name, token and rights (acts, keyed by their name
 * "/" + sysEname).
 */
public class LoginUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userEname;
	private String tokenId;
	private Map<String, Act> actMap = new LinkedHashMap<String, Act>();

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

	public Map<String, Act> getActMap() {
		return actMap;
	}

	public void setActMap(Map<String, Act> actMap) {
		this.actMap = actMap;
	}
}
