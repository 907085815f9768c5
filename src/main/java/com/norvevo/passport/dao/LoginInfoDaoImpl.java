/*
 * Returns LoginInfo query text for an action code: 1 counts, 2 starts a listing that callers
 * extend with and-clauses, 3 finds by userEname, and any other code falls back to the count.
 */
package com.norvevo.passport.dao;

import com.norvevo.database.db.DaoImpl;

public class LoginInfoDaoImpl extends DaoImpl{

    /**
     * 必须实现方法
     */
    @Override
    public String getSql(int action){
		String sql = "";
		switch (action) {
    		case 1:
    			sql = "select count(*) from LoginInfo where 1=1 ";
    			break;
    		case 2:
    			sql = " from LoginInfo where 1=1 ";
    			break;
    		case 3:
    			sql = " from LoginInfo where "+
    			    " userEname :=userEname";
    			break;
    		default:
    			sql = "select count(*) from LoginInfo where 1=1 ";
    			break;
    		}
		return sql;
	}

    @Override
    public void initSystemCache() {
    }

}
