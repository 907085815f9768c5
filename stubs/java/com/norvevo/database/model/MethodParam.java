/* Stand-in for the maker's library class com.norvevo.database.model.MethodParam: only the members the passport calls. */
package com.norvevo.database.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the DAO: a method key, the SQL text (sqlStr, else sql), the entity class name,
 * the named parameters, and the object, id or page it concerns.
 */
public class MethodParam {

	private String key;
	private String cacheKey;
	private String sql;
	private String sqlStr;
	private String entityName;
	private Object vaule;
	private String infoId;
	private boolean delete;
	private int pageIndex = 1;
	private int pageSize;
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	public MethodParam(String key, String cacheKey, String sql, String entityName) {
		this.key = key;
		this.cacheKey = cacheKey;
		this.sql = sql;
		this.entityName = entityName;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getSql() {
		return sql;
	}

	public String getSqlStr() {
		return sqlStr;
	}

	public void setSqlStr(String sqlStr) {
		this.sqlStr = sqlStr;
	}

	public String getEntityName() {
		return entityName;
	}

	public Object getVaule() {
		return vaule;
	}

	public void setVaule(Object vaule) {
		this.vaule = vaule;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/** The named parameters, in the order they were set. */
	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(String name, Object value) {
		params.put(name, value);
	}
}
