package com.norvevo.passport.jwt;

import java.io.Serializable;

/**
 * The answer of the JWT login: code 1000 is success, other codes come with a message; data
 * carries the result (the JSON text of token, code, domain and userEname).
 */
public class CommonResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer code;
	private String msg;
	private Object data;

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
