package com.norvevo.passport.dao;

import com.norvevo.database.db.DaoImpl;

public class UctUserDaoImpl extends DaoImpl {

	@Override
	public String getSql(int action) {
		String sql = "";
		// Case 3 selects a user by name, or by mobile or email where those params are set; cases 4
		// and 5 by email or mobile; unknown actions return the count query.
		switch (action) {
		case 1:
			sql = "select count(*) from UctUser where 1=1 ";
			break;
		case 2:
			sql = " from UctUser where 1=1 ";
			break;
		case 3:
			sql = " from UctUser where userEname :=userEname or mobile :=mobile or email :=email ";
			break;
		case 4:
			sql = " from UctUser where email :=email";
			break;
		case 5:
			sql = " from UctUser where mobile :=mobile";
			break;
		default:
			sql = "select count(*) from UctUser where 1=1 ";
			break;
		}
		return sql;
	}

	@Override
	public void initSystemCache() {
	}
	
}
