/* Stand-in for the maker's library interface com.norvevo.database.db.IDao: only the members the passport calls. */
package com.norvevo.database.db;

import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;

import java.util.List;

/**
 * The data access of one entity. Failures are logged and answer false, null, 0 or an empty list.
 */
public interface IDao {

	/** The SQL text of an action number (the DAO's own table). */
	String getSql(int action);

	/** Inserts the non-null properties of param.getVaule(). */
	boolean insert(MethodParam param);

	/** Updates the non-null properties of param.getVaule() by its primary key. */
	boolean edit(MethodParam param);

	/** Deletes by the params that are columns, else by the primary key of param.getVaule(). */
	boolean delete(MethodParam param);

	/** The entity whose primary key is param.getInfoId(), or null. */
	Object selectById(MethodParam param);

	/** The rows of the query, as entities (DataMaps for the key "ByObjInfo"). */
	@SuppressWarnings("rawtypes")
	List select(MethodParam param);

	/** The first row of the query, or null. */
	Object selectSingle(MethodParam param);

	/** The number of rows the query matches. */
	long count(MethodParam param);

	/** One page of the query (pageIndex from 1, pageSize rows) with the total count. */
	Page pageSelect(MethodParam param);
}
