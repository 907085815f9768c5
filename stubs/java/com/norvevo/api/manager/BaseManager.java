/* Stand-in for the maker's library class com.norvevo.api.manager.BaseManager: only the members the passport calls. */
package com.norvevo.api.manager;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.exception.BusinessException;

import java.util.List;

/**
 * The basic operations of a manager over one entity type E.
 */
public interface BaseManager<E> {

	/** Stores vo.getObj() as a new record; answers the new id, or "" when nothing was stored. */
	String saveInfo(ParamsVo<E> vo) throws BusinessException;

	/** Updates the record vo.getObj(); true when it was updated. */
	boolean editInfo(ParamsVo<E> vo) throws BusinessException;

	/** Deletes the record whose id is vo.getInfoId(); true when it was deleted. */
	boolean deleteInfo(ParamsVo<E> vo) throws BusinessException;

	/** The record whose id is vo.getInfoId(), or null. */
	Object getInfoById(ParamsVo<E> vo);

	/** The records matching vo.getObj(). */
	List<E> getList(ParamsVo<E> vo);

	/** Runs the plug-in named by vo.getMethodKey(). */
	Object execute(ParamsVo<E> vo);
}
