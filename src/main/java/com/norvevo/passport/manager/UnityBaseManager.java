/*
 * Adds a page query, driven by the request parameters object, to the generic BaseManager contract.
 */
package com.norvevo.passport.manager;

import com.norvevo.api.manager.BaseManager;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.database.model.Page;

public interface UnityBaseManager<E> extends BaseManager<E> {

	/**
	 * 描述信息：获取分页信息
	 */
	public Page getPageInfo(ParamsVo<E> vo);
}
