/* Stand-in for the maker's library class com.norvevo.database.datasource.ConnctionData: only the members the passport calls. */
package com.norvevo.database.datasource;

import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.cache.util.Validator;
import com.norvevo.rpc.entity.RpcDatasource;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.DataMap;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Connections to named datasources and plain queries on them. A name is looked up first as an
 * RpcDatasource in the default cache ("rpc_datasource_"+name), then in the settings
 * name.jdbc.url, name.jdbc.username and name.jdbc.password.
 */
public class ConnctionData {

	private static final ConnctionData instance = new ConnctionData();

	private static final Pattern NAMED = Pattern.compile(":(=?)\\s*([A-Za-z_][A-Za-z0-9_]*)");

	private ConnctionData() {
	}

	public static ConnctionData getInstance() {
		return instance;
	}

	/** A new connection to the named datasource; the caller hands it to selectInfo/selectListInfo, which close it. */
	public Connection getConnection(String name) throws SQLException {
		Object cached = LoadCacheFactory.getInstance().getCacheManager("").getCacheObjectByKey("rpc_datasource_" + name);
		if (cached instanceof RpcDatasource) {
			RpcDatasource rds = (RpcDatasource) cached;
			if (Validator.isNotNull(rds.getDriverClassName())) {
				try {
					Class.forName(rds.getDriverClassName());
				} catch (ClassNotFoundException e) {
					throw new SQLException("JDBC driver not found: " + rds.getDriverClassName(), e);
				}
			}
			return DriverManager.getConnection(rds.getJdbcUrl(), rds.getJdbcUsername(), rds.getJdbcPassword());
		}
		String url = ConfigUtil.getInstance().findValueByKey(name + ".jdbc.url");
		if (Validator.isNull(url)) {
			throw new SQLException("no datasource named " + name);
		}
		String user = ConfigUtil.getInstance().findValueByKey(name + ".jdbc.username");
		String password = ConfigUtil.getInstance().findValueByKey(name + ".jdbc.password");
		return DriverManager.getConnection(url.trim(), user == null ? "" : user.trim(), password == null ? "" : password.trim());
	}

	/**
	 * The first row of the query as a DataMap (camelCase keys, text values), or null, its ":name"
	 * parameters bound to the values of params; closes the connection.
	 */
	public DataMap<String> selectInfo(Connection conn, String sql, Map<String, ?> params) throws SQLException {
		List<DataMap<String>> rows = query(conn, sql, params, 1);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Every row of the query as a DataMap (camelCase keys, text values); closes the connection. */
	@SuppressWarnings("rawtypes")
	public List selectListInfo(Connection conn, String sql) throws SQLException {
		return query(conn, sql, null, 0);
	}

	/** As selectListInfo, with the ":name" parameters of the query bound to the values of params. */
	@SuppressWarnings("rawtypes")
	public List selectListInfo(Connection conn, String sql, Map<String, ?> params) throws SQLException {
		return query(conn, sql, params, 0);
	}

	/**
	 * The kind of database: the given type when set, else read from the driver class name, else
	 * from the JDBC URL (mysql, oracle, sqlserver, postgresql, db2, h2; "" when unknown).
	 */
	public String getDataBaseType(String databaseType, String driverClassName, String jdbcUrl) {
		if (Validator.isNotNull(databaseType)) {
			return databaseType;
		}
		String text = (Validator.getDefaultStr(driverClassName, "") + " " + Validator.getDefaultStr(jdbcUrl, "")).toLowerCase();
		String[] types = { "mysql", "oracle", "sqlserver", "postgresql", "db2", "h2" };
		for (String type : types) {
			if (text.contains(type)) {
				return type;
			}
		}
		return "";
	}

	/** Turns ":=name" into "= ?" and ":name" into "?", adding the param values in order. */
	public static String bindNames(String text, Map<String, ?> params, List<Object> binds) {
		Matcher m = NAMED.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			binds.add(params.get(m.group(2)));
			m.appendReplacement(sb, m.group(1).length() > 0 ? "= ?" : "?");
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private List<DataMap<String>> query(Connection conn, String sql, Map<String, ?> params, int max) throws SQLException {
		List<DataMap<String>> rows = new ArrayList<DataMap<String>>();
		List<Object> binds = new ArrayList<Object>();
		if (params != null) {
			sql = bindNames(sql, params, binds);
		}
		try {
			PreparedStatement st = conn.prepareStatement(sql);
			try {
				for (int i = 0; i < binds.size(); i++) {
					st.setObject(i + 1, binds.get(i));
				}
				ResultSet rs = st.executeQuery();
				ResultSetMetaData meta = rs.getMetaData();
				int columns = meta.getColumnCount();
				while (rs.next() && (max <= 0 || rows.size() < max)) {
					DataMap<String> row = new DataMap<String>();
					for (int i = 1; i <= columns; i++) {
						row.putColumn(meta.getColumnLabel(i), rs.getString(i));
					}
					rows.add(row);
				}
				rs.close();
			} finally {
				st.close();
			}
		} finally {
			conn.close();
		}
		return rows;
	}
}
