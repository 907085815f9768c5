/*
 * Supplies OutwardSys query text by action code: 1 counts, 2 opens a listing open to appended
 * and-clauses, 3 matches sysEname and sysAccreditip together, 4 matches sysEname alone, and
 * unknown codes count.
 */
package com.norvevo.passport.dao;

import com.norvevo.database.db.DaoImpl;

public class OutwardSysDaoImpl extends DaoImpl{

	@Override
	public String getSql(int action) {
		String sql = "";
		switch (action) {
		case 1:
			sql = "select count(*) from OutwardSys where 1=1 ";
			break;
		case 2:
			sql = " from OutwardSys where 1=1 ";
			break;
		case 3:
			sql = " from OutwardSys where sysEname :=sysEname "+
					"and sysAccreditip :=sysAccreditip";
			break;
		case 4:
			sql = " from OutwardSys where sysEname :=sysEname";
			break;
		default:
			sql = "select count(*) from OutwardSys where 1=1 ";
			break;
		}
		return sql;
	}

	@Override
	public void initSystemCache() {
	}

}
