/* Stand-in for the maker's library class com.norvevo.api.vo.ResultEntity: only the members the passport calls. */
package com.norvevo.api.vo;

import java.io.Serializable;

/**
 * The answer of a service or plug-in: result ("true"/"false"), a message and the entity
 * (an answer code such as "T"/"F", or an object).
 */
public class ResultEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String result;
	private String message;
	private Object entity;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getEntity() {
		return entity;
	}

	public void setEntity(Object entity) {
		this.entity = entity;
	}
}
