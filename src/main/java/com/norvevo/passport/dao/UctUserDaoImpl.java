package com.norvevo.passport.dao;

import com.norvevo.database.db.DaoImpl;

public class UctUserDaoImpl extends DaoImpl {

	@Override
	public String getSql(int action) {
		String sql = "";
		// Cases 3 to 5 select a user by name, email or mobile; unknown actions return the count
		// query.
		switch (action) {
		case 1:
			sql = "select count(*) from UctUser where 1=1 ";
			break;
		case 2:
			sql = " from UctUser where 1=1 ";
			break;
		case 3:
			sql = " from UctUser where userEname :=userEname";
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
