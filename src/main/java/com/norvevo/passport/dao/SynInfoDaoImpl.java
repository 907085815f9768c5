/*
 * Gives SynInfo query text per action code: 1 counts rows, 2 begins a listing that takes appended
 * and-clauses, 3 filters by sysEname, and any other code counts.
 */
package com.norvevo.passport.dao;

import com.norvevo.database.db.DaoImpl;

public class SynInfoDaoImpl extends DaoImpl{

	@Override
	public String getSql(int action) {
		String sql = "";
		switch (action) {
		case 1:
			sql = "select count(*) from SynInfo where 1=1 ";
			break;
		case 2:
			sql = " from SynInfo where 1=1 ";
			break;
		case 3:
			sql = " from SynInfo where sysEname :=sysEname";
			break;
		default:
			sql = "select count(*) from SynInfo where 1=1 ";
			break;
		}
		return sql;
	}

	@Override
	public void initSystemCache() {
	}

}
