/* Stand-in for the maker's library class com.norvevo.api.vo.ResultMsg: only the members the passport calls. */
package com.norvevo.api.vo;

import java.io.Serializable;

/**
 * A short answer for pages: a flag ("T", "F", ...) and a message. Plain bean, written as JSON.
 */
public class ResultMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private String flag;
	private String msg;

	public ResultMsg() {
	}

	public ResultMsg(String flag, String msg) {
		this.flag = flag;
		this.msg = msg;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
