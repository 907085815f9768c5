/* Stand-in for the maker's library class com.norvevo.database.db.DaoImpl: only the members the passport calls. */
package com.norvevo.database.db;

import com.norvevo.cache.util.Validator;
import com.norvevo.database.datasource.ConnctionData;
import com.norvevo.database.datasource.DynamicDataSourceHolder;
import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A small JDBC mapper over the data source set by setDataSource. The table is the entity's simple
 * class name and the columns are its property names, both matched without regard to case (and
 * '_'); the primary key comes from the database's metadata.
 *
 * SQL text (param sqlStr, else sql) runs as written: a leading "from" gets "select *", ":=name"
 * becomes "= ?" and ":name" becomes "?", bound to the param of that name; params the text does
 * not name are ignored. Without text, one equality per param that is a column is built on the
 * entity's table. With the key "ByObjInfo" the param dyncSql runs on the datasource named by
 * DynamicDataSourceHolder and the rows are DataMaps.
 *
 * Failures are logged and answer false, null, 0 or an empty list.
 */
public abstract class DaoImpl implements IDao {

	protected final Logger log = LoggerFactory.getLogger(getClass());

	private static final String BY_OBJ_INFO = "ByObjInfo";

	private DataSource dataSource;

	private final Map<String, TableInfo> tables = new ConcurrentHashMap<String, TableInfo>();

	private static final Map<Class<?>, Map<String, PropertyDescriptor>> PROPERTIES = new ConcurrentHashMap<Class<?>, Map<String, PropertyDescriptor>>();

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public abstract String getSql(int action);

	public abstract void initSystemCache();

	@Override
	public boolean insert(MethodParam param) {
		Object value = param.getVaule();
		if (value == null) {
			return false;
		}
		try (Connection conn = dataSource.getConnection()) {
			TableInfo table = table(conn, value.getClass());
			StringBuilder cols = new StringBuilder();
			StringBuilder marks = new StringBuilder();
			List<Object> binds = new ArrayList<Object>();
			for (Map.Entry<String, String> col : table.columns.entrySet()) {
				Object v = read(value, col.getKey());
				if (v == null) {
					continue;
				}
				if (binds.size() > 0) {
					cols.append(", ");
					marks.append(", ");
				}
				cols.append(table.quote(col.getValue()));
				marks.append('?');
				binds.add(v);
			}
			if (binds.isEmpty()) {
				return false;
			}
			String sql = "insert into " + table.quote(table.name) + " (" + cols + ") values (" + marks + ")";
			return update(conn, sql, binds) > 0;
		} catch (Exception e) {
			log.error("insert of " + value.getClass().getSimpleName() + " failed", e);
			return false;
		}
	}

	@Override
	public boolean edit(MethodParam param) {
		Object value = param.getVaule();
		if (value == null) {
			return false;
		}
		try (Connection conn = dataSource.getConnection()) {
			TableInfo table = table(conn, value.getClass());
			List<Object> binds = new ArrayList<Object>();
			StringBuilder sets = new StringBuilder();
			for (Map.Entry<String, String> col : table.columns.entrySet()) {
				if (table.keys.contains(col.getValue())) {
					continue;
				}
				Object v = read(value, col.getKey());
				if (v == null) {
					continue;
				}
				if (binds.size() > 0) {
					sets.append(", ");
				}
				sets.append(table.quote(col.getValue())).append(" = ?");
				binds.add(v);
			}
			String where = keyWhere(table, value, binds);
			if (sets.length() == 0 || where == null) {
				return false;
			}
			String sql = "update " + table.quote(table.name) + " set " + sets + " where " + where;
			return update(conn, sql, binds) > 0;
		} catch (Exception e) {
			log.error("edit of " + value.getClass().getSimpleName() + " failed", e);
			return false;
		}
	}

	@Override
	public boolean delete(MethodParam param) {
		try (Connection conn = dataSource.getConnection()) {
			Class<?> cls = param.getVaule() != null ? param.getVaule().getClass() : entityClass(param);
			TableInfo table = table(conn, cls);
			List<Object> binds = new ArrayList<Object>();
			String where = paramsWhere(table, param.getParams(), binds);
			if (where == null && param.getVaule() != null) {
				where = keyWhere(table, param.getVaule(), binds);
			}
			if (where == null) {
				return false;
			}
			return update(conn, "delete from " + table.quote(table.name) + " where " + where, binds) > 0;
		} catch (Exception e) {
			log.error("delete of " + param.getEntityName() + " failed", e);
			return false;
		}
	}

	@Override
	public Object selectById(MethodParam param) {
		if (Validator.isNull(param.getInfoId())) {
			return null;
		}
		try (Connection conn = dataSource.getConnection()) {
			Class<?> cls = entityClass(param);
			TableInfo table = table(conn, cls);
			if (table.keys.size() != 1) {
				throw new SQLException("table " + table.name + " has no single-column primary key");
			}
			String sql = "select * from " + table.quote(table.name) + " where " + table.quote(table.keys.get(0)) + " = ?";
			List<Object> rows = query(conn, sql, Collections.singletonList(param.getInfoId()), cls);
			return rows.isEmpty() ? null : rows.get(0);
		} catch (Exception e) {
			log.error("selectById of " + param.getEntityName() + " failed", e);
			return null;
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List select(MethodParam param) {
		if (BY_OBJ_INFO.equals(param.getKey())) {
			return selectObjInfo(param);
		}
		try (Connection conn = dataSource.getConnection()) {
			Class<?> cls = entityClass(param);
			List<Object> binds = new ArrayList<Object>();
			String sql = selectSql(conn, param, cls, binds);
			return query(conn, sql, binds, cls);
		} catch (Exception e) {
			log.error("select of " + param.getEntityName() + " failed", e);
			return new ArrayList<Object>();
		}
	}

	@Override
	public Object selectSingle(MethodParam param) {
		List<?> rows = select(param);
		return rows.isEmpty() ? null : rows.get(0);
	}

	@Override
	public long count(MethodParam param) {
		try (Connection conn = dataSource.getConnection()) {
			List<Object> binds = new ArrayList<Object>();
			String text = sqlText(param);
			String sql;
			if (text != null && text.toLowerCase(Locale.ROOT).startsWith("select count")) {
				sql = ConnctionData.bindNames(text, param.getParams(), binds);
			} else {
				sql = "select count(*) from (" + selectSql(conn, param, entityClass(param), binds) + ") t_count";
			}
			return countOf(conn, sql, binds);
		} catch (Exception e) {
			log.error("count of " + param.getEntityName() + " failed", e);
			return 0;
		}
	}

	@Override
	public Page pageSelect(MethodParam param) {
		try (Connection conn = dataSource.getConnection()) {
			Class<?> cls = entityClass(param);
			List<Object> binds = new ArrayList<Object>();
			String sql = selectSql(conn, param, cls, binds);
			long count = countOf(conn, "select count(*) from (" + sql + ") t_count", binds);
			int pageSize = param.getPageSize();
			if (pageSize > 0) {
				int pageIndex = Math.max(param.getPageIndex(), 1);
				sql = sql + " limit " + pageSize + " offset " + ((long) (pageIndex - 1) * pageSize);
			}
			return new Page(count, query(conn, sql, binds, cls));
		} catch (Exception e) {
			log.error("pageSelect of " + param.getEntityName() + " failed", e);
			return new Page(0, new ArrayList<Object>());
		}
	}

	/**
	 * Runs the param dyncSql, its ":name" parameters bound to the other params, on the datasource
	 * named by DynamicDataSourceHolder; rows are DataMaps.
	 */
	@SuppressWarnings("rawtypes")
	private List selectObjInfo(MethodParam param) {
		String name = DynamicDataSourceHolder.getDataSource();
		DynamicDataSourceHolder.clearDataSource();
		Object sql = param.getParams().get("dyncSql");
		try {
			Connection conn = ConnctionData.getInstance().getConnection(name);
			return ConnctionData.getInstance().selectListInfo(conn, String.valueOf(sql), param.getParams());
		} catch (SQLException e) {
			log.error("query on datasource " + name + " failed", e);
			return new ArrayList<Object>();
		}
	}

	private static String sqlText(MethodParam param) {
		if (Validator.isNotNull(param.getSqlStr())) {
			return param.getSqlStr().trim();
		}
		if (Validator.isNotNull(param.getSql())) {
			return param.getSql().trim();
		}
		return null;
	}

	/** The select statement of the param (its text, or equalities of its params on the entity's table). */
	private String selectSql(Connection conn, MethodParam param, Class<?> cls, List<Object> binds) throws SQLException {
		String text = sqlText(param);
		if (text == null) {
			TableInfo table = table(conn, cls);
			String where = paramsWhere(table, param.getParams(), binds);
			return "select * from " + table.quote(table.name) + (where == null ? "" : " where " + where);
		}
		if (text.toLowerCase(Locale.ROOT).startsWith("from")) {
			text = "select * " + text;
		}
		return ConnctionData.bindNames(text, param.getParams(), binds);
	}

	/** "c1 = ? and c2 = ?" for the params that are columns, or null when none is. */
	private static String paramsWhere(TableInfo table, Map<String, Object> params, List<Object> binds) {
		StringBuilder where = new StringBuilder();
		for (Map.Entry<String, Object> p : params.entrySet()) {
			String col = table.columns.get(norm(p.getKey()));
			if (col == null) {
				continue;
			}
			if (where.length() > 0) {
				where.append(" and ");
			}
			where.append(table.quote(col)).append(" = ?");
			binds.add(p.getValue());
		}
		return where.length() == 0 ? null : where.toString();
	}

	/** "k = ?" over the primary key of the value, or null when a key value is missing. */
	private static String keyWhere(TableInfo table, Object value, List<Object> binds) throws Exception {
		if (table.keys.isEmpty()) {
			return null;
		}
		StringBuilder where = new StringBuilder();
		List<Object> keyBinds = new ArrayList<Object>();
		for (String key : table.keys) {
			Object v = read(value, norm(key));
			if (Validator.isNull(v)) {
				return null;
			}
			if (where.length() > 0) {
				where.append(" and ");
			}
			where.append(table.quote(key)).append(" = ?");
			keyBinds.add(v);
		}
		binds.addAll(keyBinds);
		return where.toString();
	}

	private static int update(Connection conn, String sql, List<Object> binds) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			bind(ps, binds);
			return ps.executeUpdate();
		}
	}

	private static long countOf(Connection conn, String sql, List<Object> binds) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			bind(ps, binds);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getLong(1) : 0;
			}
		}
	}

	private static void bind(PreparedStatement ps, List<Object> binds) throws SQLException {
		for (int i = 0; i < binds.size(); i++) {
			ps.setObject(i + 1, binds.get(i));
		}
	}

	/** The rows as objects of cls (properties set by column label). */
	private List<Object> query(Connection conn, String sql, List<Object> binds, Class<?> cls) throws Exception {
		log.debug("sql: {} {}", sql, binds);
		List<Object> rows = new ArrayList<Object>();
		Map<String, PropertyDescriptor> props = properties(cls);
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			bind(ps, binds);
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData meta = rs.getMetaData();
				while (rs.next()) {
					Object row = cls.getDeclaredConstructor().newInstance();
					for (int i = 1; i <= meta.getColumnCount(); i++) {
						PropertyDescriptor pd = props.get(norm(meta.getColumnLabel(i)));
						if (pd == null || pd.getWriteMethod() == null) {
							continue;
						}
						Class<?> type = pd.getPropertyType();
						Object v = type == String.class ? rs.getString(i) : convert(rs.getObject(i), type);
						if (v != null || !type.isPrimitive()) {
							pd.getWriteMethod().invoke(row, v);
						}
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}

	/** A column value as the property type needs it. */
	private static Object convert(Object v, Class<?> type) {
		if (v == null || type.isInstance(v)) {
			return v;
		}
		String s = String.valueOf(v).trim();
		if (type == Integer.class || type == int.class) {
			return v instanceof Number ? Integer.valueOf(((Number) v).intValue()) : Integer.valueOf(s);
		}
		if (type == Long.class || type == long.class) {
			return v instanceof Number ? Long.valueOf(((Number) v).longValue()) : Long.valueOf(s);
		}
		if (type == Double.class || type == double.class) {
			return v instanceof Number ? Double.valueOf(((Number) v).doubleValue()) : Double.valueOf(s);
		}
		if (type == Float.class || type == float.class) {
			return v instanceof Number ? Float.valueOf(((Number) v).floatValue()) : Float.valueOf(s);
		}
		if (type == Short.class || type == short.class) {
			return v instanceof Number ? Short.valueOf(((Number) v).shortValue()) : Short.valueOf(s);
		}
		if (type == BigDecimal.class) {
			return new BigDecimal(s);
		}
		if (type == Boolean.class || type == boolean.class) {
			if (v instanceof Number) {
				return Boolean.valueOf(((Number) v).intValue() != 0);
			}
			return Boolean.valueOf("true".equalsIgnoreCase(s) || "T".equalsIgnoreCase(s) || "1".equals(s));
		}
		if (type == java.util.Date.class && v instanceof java.time.LocalDateTime) {
			return java.sql.Timestamp.valueOf((java.time.LocalDateTime) v);
		}
		return v;
	}

	private static Object read(Object bean, String normName) throws Exception {
		PropertyDescriptor pd = properties(bean.getClass()).get(normName);
		if (pd == null || pd.getReadMethod() == null) {
			return null;
		}
		return pd.getReadMethod().invoke(bean);
	}

	/** The bean properties of the class by normalised name, read once per class. */
	private static Map<String, PropertyDescriptor> properties(Class<?> cls) throws Exception {
		Map<String, PropertyDescriptor> props = PROPERTIES.get(cls);
		if (props != null) {
			return props;
		}
		props = new LinkedHashMap<String, PropertyDescriptor>();
		for (PropertyDescriptor pd : Introspector.getBeanInfo(cls, Object.class).getPropertyDescriptors()) {
			props.put(norm(pd.getName()), pd);
		}
		PROPERTIES.put(cls, props);
		return props;
	}

	private static Class<?> entityClass(MethodParam param) throws ClassNotFoundException {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = DaoImpl.class.getClassLoader();
		}
		return Class.forName(param.getEntityName(), true, loader);
	}

	/** Lower case without '_': userEname, USERENAME and user_ename all give username. */
	private static String norm(String name) {
		return name.replace("_", "").toLowerCase(Locale.ROOT);
	}

	/** The table of the entity class, its columns and primary key, read from the metadata once. */
	private TableInfo table(Connection conn, Class<?> cls) throws SQLException {
		TableInfo table = tables.get(cls.getName());
		if (table != null) {
			return table;
		}
		String simple = cls.getSimpleName();
		DatabaseMetaData md = conn.getMetaData();
		String[] names = { simple, simple.toUpperCase(Locale.ROOT), simple.toLowerCase(Locale.ROOT) };
		// the connection's own schema first, then any schema
		String[] schemas = { conn.getSchema(), null };
		for (int n = 0; n < names.length * schemas.length; n++) {
			String name = names[n % names.length];
			Map<String, String> columns = new LinkedHashMap<String, String>();
			String schema = null;
			try (ResultSet rs = md.getColumns(conn.getCatalog(), schemas[n / names.length], name, null)) {
				while (rs.next()) {
					if (schema == null) {
						schema = rs.getString("TABLE_SCHEM");
					} else if (!schema.equals(rs.getString("TABLE_SCHEM"))) {
						continue;
					}
					String col = rs.getString("COLUMN_NAME");
					columns.put(norm(col), col);
				}
			}
			if (columns.isEmpty()) {
				continue;
			}
			List<String> keys = new ArrayList<String>();
			try (ResultSet rs = md.getPrimaryKeys(conn.getCatalog(), schema, name)) {
				while (rs.next()) {
					keys.add(rs.getString("COLUMN_NAME"));
				}
			}
			String quote = md.getIdentifierQuoteString();
			table = new TableInfo(name, columns, keys, quote == null || " ".equals(quote) ? "" : quote);
			tables.put(cls.getName(), table);
			return table;
		}
		throw new SQLException("no table for " + cls.getName());
	}

	private static final class TableInfo {
		final String name;
		/** normalized name to column name */
		final Map<String, String> columns;
		final List<String> keys;
		final String quote;

		TableInfo(String name, Map<String, String> columns, List<String> keys, String quote) {
			this.name = name;
			this.columns = columns;
			this.keys = keys;
			this.quote = quote;
		}

		String quote(String identifier) {
			return quote + identifier + quote;
		}
	}
}
