/* Stand-in for the maker's library class com.norvevo.api.vo.ParamsVo: only the members the passport calls. */
package com.norvevo.api.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The arguments of a manager or service call: the method key (which plug-in runs), the object the
 * call works on, a record id and named parameters.
 */
public class ParamsVo<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private String methodKey;
	private T obj;
	private String infoId;
	private Map<String, Object> params = new HashMap<String, Object>();

	public String getMethodKey() {
		return methodKey;
	}

	public void setMethodKey(String methodKey) {
		this.methodKey = methodKey;
	}

	public T getObj() {
		return obj;
	}

	public void setObj(T obj) {
		this.obj = obj;
	}

	/** Sets the object the call works on (the same as setObj). */
	public void setObjs(T obj) {
		this.obj = obj;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	/** The parameter of that name, or null. */
	public Object getParams(String key) {
		return params.get(key);
	}

	/** All parameters (the live map). */
	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(String key, Object value) {
		params.put(key, value);
	}

	/** Replaces all parameters by a copy of the given map (null gives none). */
	public void setParams(Map<String, Object> params) {
		this.params = new HashMap<String, Object>();
		if (params != null) {
			this.params.putAll(params);
		}
	}

	/** The parameter of that name as text (String.valueOf), or null when it is absent or null. */
	public String getParamsToStr(String key) {
		Object value = params.get(key);
		return value == null ? null : String.valueOf(value);
	}
}
