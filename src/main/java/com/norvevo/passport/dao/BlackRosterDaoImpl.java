/*
 * Maps numeric action codes to query text for the BlackRoster table. Codes 1 and 2 end in where
 * 1=1 so the managers can append and-clauses, 3 and 4 look up by brIpaddress or brAccount, and
 * unknown codes give the count query.
 */
package com.norvevo.passport.dao;

import com.norvevo.database.db.DaoImpl;

public class BlackRosterDaoImpl extends DaoImpl{

    /**
     * 必须实现方法
     */
    @Override
    public String getSql(int action){
		String sql = "";
		switch (action) {
    		case 1:
    			sql = "select count(*) from BlackRoster where 1=1 ";
    			break;
    		case 2:
    			sql = " from BlackRoster where 1=1 ";
    			break;
    		case 3:
    			sql = " from BlackRoster where "+
    			    " brIpaddress :=brIpaddress";
    			break;
            case 4:
                sql = " from BlackRoster where "+
                        " brAccount :=brAccount";
                break;
    		default:
    			sql = "select count(*) from BlackRoster where 1=1 ";
    			break;
    		}
		return sql;
	}

    @Override
    public void initSystemCache() {
    }

}
