/* Stand-in for the maker's library class com.norvevo.action.PlatFromAction: only the members the passport calls. */
package com.norvevo.action;

import com.norvevo.api.manager.BaseManager;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.tools.StrUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the page controllers: each gives its manager, its view prefix and its list data.
 * The base declares no request mappings; a controller that serves save maps its own (overriding)
 * method, so no route is added to controllers that do not want it.
 */
public abstract class PlatFromAction<T> {

	/** The manager of this controller's entity (may be null when the controller uses its own). */
	protected abstract BaseManager<T> getBaseManager();

	/** The prefix of this controller's view names. */
	protected abstract String getPrefix();

	/** The list data of this controller's page. */
	protected abstract Object data(HttpServletRequest request, String page, String rows);

	/**
	 * Stores the object as a new record through getBaseManager(). Answers flag "T" when a new id
	 * came back, otherwise "F".
	 */
	public ResultMsg save(HttpServletRequest request, HttpServletResponse response, T obj) {
		BaseManager<T> manager = getBaseManager();
		if (manager == null) {
			return new ResultMsg("F", "操作失败！");
		}
		ParamsVo<T> vo = new ParamsVo<T>();
		vo.setObj(obj);
		String id = manager.saveInfo(vo);
		if (isNull(id)) {
			return new ResultMsg("F", "操作失败！");
		}
		return new ResultMsg("T", "操作成功!");
	}

	/** The text, or the default when the text is null, blank or "null". */
	protected String getDefaultStr(String str, String defaultStr) {
		return StrUtil.doNull(str, defaultStr);
	}

	/** True when the text is null, blank or "null". */
	protected boolean isNull(String str) {
		return StrUtil.isNull(str);
	}
}
