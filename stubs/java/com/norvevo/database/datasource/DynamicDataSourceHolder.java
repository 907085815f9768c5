/* Stand-in for the maker's library class com.norvevo.database.datasource.DynamicDataSourceHolder: only the members the passport calls. */
package com.norvevo.database.datasource;

/**
 * The name of the datasource the current thread's next "ByObjInfo" query runs on.
 */
public class DynamicDataSourceHolder {

	private static final ThreadLocal<String> holder = new ThreadLocal<String>();

	private DynamicDataSourceHolder() {
	}

	public static void putDataSource(String name) {
		holder.set(name);
	}

	public static String getDataSource() {
		return holder.get();
	}

	public static void clearDataSource() {
		holder.remove();
	}
}
