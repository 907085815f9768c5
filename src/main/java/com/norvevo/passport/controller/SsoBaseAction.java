package com.norvevo.passport.controller;

import com.norvevo.action.PlatFromAction;
import com.norvevo.api.vo.ParamsVo;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the login, registration and logout controllers: a logger and the building of a
 * ParamsVo from a request.
 */
public abstract class SsoBaseAction<T> extends PlatFromAction<T> {

	protected Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * A ParamsVo carrying the object and every request parameter (the first value of each).
	 */
	protected ParamsVo<T> getParamsVo(HttpServletRequest request, T obj) {
		ParamsVo<T> vo = new ParamsVo<T>();
		vo.setObj(obj);
		for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
			String[] values = entry.getValue();
			vo.setParams(entry.getKey(), values == null || values.length == 0 ? null : values[0]);
		}
		return vo;
	}
}
