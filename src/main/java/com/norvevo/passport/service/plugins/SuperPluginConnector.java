/*
 * Looks up a user by login identifier, email or mobile for plugin subclasses. It takes one of two
 * paths. Normally it runs the injected DAO's stored SQL. When the conversion model is enabled, it
 * runs SQL built by that model against the user data source keyed by USER_DB_KEY and turns the
 * first row into a UctUser with getUctUser. The "mobileLogin" and "emailLogin" system settings,
 * when exactly "1", also bind the same identifier as mobile and email, so one lookup can match any
 * of them. uctUserDao must be set before any lookup, because every method reads its SQL first.
 */
package com.norvevo.passport.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.database.datasource.ConnctionData;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.passport.common.ConversionModelFactory;
import com.norvevo.passport.common.SsoConversionModel;
import com.norvevo.passport.entity.UctUser;
import com.norvevo.tools.DataMap;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 插件父类
 */
public abstract class SuperPluginConnector implements PluginConnector {
	
	/**
	 * Supplies stored statements by index: 3 is paired with the ByUserEname queries, 4 with
	 * ByEmail and 5 with ByMobile. It also runs the default-path selects.
	 */
	protected IDao uctUserDao;

	public void setUctUserDao(IDao uctUserDao) {
		this.uctUserDao = uctUserDao;
	}	
	

	


	/**
	 * 使用用户标识登录（用户名,手机号，邮箱） 匹配每次取一条记录
	 * @param userEname
	 * @return
	 */
	protected Object getInfoByEname(String userEname){
		// Returns the first user matching the identifier. On the conversion path the result is a
		// UctUser built from a single-row map; otherwise it is whatever the DAO's first row holds.
		String sql = uctUserDao.getSql(3);
		MethodParam param = new MethodParam("ByUserEname", "", sql, "com.norvevo.passport.entity.UctUser");/*对象 结果为指定对象*/
		//启用转换模型时，走自己的sql并到对应的数据源中查询
		if(ConversionModelFactory.getInstance().isEnable()){
			SsoConversionModel model=ConversionModelFactory.getInstance().getModel();
			// Reassigning sql here does not change param, which still holds the DAO statement. The
			// new SQL only feeds the conversion query, and the flag is passed as a fixed false.
			sql=model.sqlByUserEname(userEname,false);//拿到组装的sql
			try {
				Connection conn = ConnctionData.getInstance().getConnection(ConversionModelFactory.USER_DB_KEY);
				
				// selectInfo yields one map. A missing or empty map gives null, not an empty user.
				Map map = ConnctionData.getInstance().selectInfo(conn, sql, Collections.singletonMap("userEname", userEname));
				
				if(Validator.isEmpty(map)) return null;		
				
				return getUctUser((DataMap)map);
			} catch (SQLException e) {
				return null;
			}
		}
		
		String mobileLogin = SystemTools.getInstance().getValue("mobileLogin");
		String emailLogin = SystemTools.getInstance().getValue("emailLogin");
		
		param.setParams("userEname", userEname);		
		// Example: identifier "alice" with mobileLogin "1" and emailLogin unset binds
		// userEname=alice and mobile=alice, but no email.
		if("1".equals(mobileLogin)){
			param.setParams("mobile", userEname);
		}
		if("1".equals(emailLogin)){
			param.setParams("email", userEname);
		}
		@SuppressWarnings("rawtypes")
		List list = uctUserDao.select(param);
		if(Validator.isEmpty(list)) return null;
		
		// If the identifier matches several rows, only the first is returned.
		return list.get(0);
	}
	/**
	 * method 使用用户标识登录（用户名,手机号，邮箱） 返回查询到的第一条记录
	 * @param userEname
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	protected Object getUserByEname(String userEname){
		// Same lookup as getInfoByEname(String). On the conversion path it instead passes the
		// mobileLogin flag to the model and reads a row list through selectListInfo.
		String sql = uctUserDao.getSql(3);
		MethodParam param = new MethodParam("ByUserEname", "", sql, "com.norvevo.passport.entity.UctUser");
		
		String mobileLogin = SystemTools.getInstance().getValue("mobileLogin");
		String emailLogin = SystemTools.getInstance().getValue("emailLogin");
		
		if(ConversionModelFactory.getInstance().isEnable()){
			SsoConversionModel model=ConversionModelFactory.getInstance().getModel();
			
			// mark is true only for the exact string "1". emailLogin plays no part on the
			// conversion path.
			boolean mark="1".equals(mobileLogin);
			sql=model.sqlByUserEname(userEname,mark);
			try {
				Connection conn = ConnctionData.getInstance().getConnection(ConversionModelFactory.USER_DB_KEY);
				
				List list=ConnctionData.getInstance().selectListInfo(conn, sql, Collections.singletonMap("userEname", userEname));
				
				if(Validator.isEmpty(list)) return null;		
				DataMap map=(DataMap) list.get(0);
				return getUctUser(map);
			} catch (SQLException e) {
				return null;
			}			
		}
		
		param.setParams("userEname", userEname);
		if("1".equals(mobileLogin)){
			param.setParams("mobile", userEname);
		}
		if("1".equals(emailLogin)){
			param.setParams("email", userEname);
		}
		List list = uctUserDao.select(param);
		if(Validator.isEmpty(list)) return null;
		
		return list.get(0);
	}

	/**
	 * Reads the identifier and an optional organisation name from the UctUser held by vo. A null
	 * identifier returns null before any SQL is fetched.
	 */
	protected Object getInfoByEname(ParamsVo<UctUser> vo) {		
		UctUser user=vo.getObj();		
		//登录标识
		String userEname = user.getUserEname();	
		//为空则返回null
		if(Validator.isNull(userEname)) return null;
		String sql = uctUserDao.getSql(3);
		String mobileLogin = SystemTools.getInstance().getValue("mobileLogin");
		String emailLogin = SystemTools.getInstance().getValue("emailLogin");
	
		String orgEname=user.getOrgEname();
		MethodParam param = new MethodParam("ByUserEname", "", uctUserDao.getSql(3), "com.norvevo.passport.entity.UctUser");/*对象 结果为指定对象*/
		//启用转换模型时，走自己的sql
		if(ConversionModelFactory.getInstance().isEnable()){
			SsoConversionModel model=ConversionModelFactory.getInstance().getModel();
			boolean mark="1".equals(mobileLogin);
			sql=model.sqlByUserEname(userEname,mark);
			try {
				Connection conn = ConnctionData.getInstance().getConnection(ConversionModelFactory.USER_DB_KEY);
				
				List list = ConnctionData.getInstance().selectListInfo(conn, sql, Collections.singletonMap("userEname", userEname));
					
				if(Validator.isEmpty(list)) return null;		
								
				DataMap map=(DataMap) list.get(0);
				
				return getUctUser(map);
			} catch (SQLException e) {
				return null;
			}			
		}
		
		param.setParams("userEname", userEname);
		// orgEname is bound only on the DAO path and only when set; the conversion query above
		// never receives it.
		if(Validator.isNotNull(orgEname)){
			param.setParams("orgEname", orgEname);
		}
		//支持手机号
		if("1".equals(mobileLogin)){
			param.setParams("mobile", userEname);
		}
		//支持邮箱登录
		if("1".equals(emailLogin)){
			param.setParams("email", userEname);
		}
		@SuppressWarnings("rawtypes")
		List list = uctUserDao.select(param);
		if(Validator.isEmpty(list)) return null;	
		return list.get(0);	
	}

	/**
	 * The conversion path maps the first listed row. The DAO path returns selectSingle's result
	 * directly, with no mobile or email settings involved.
	 */
	public Object getInfoByEmail(String email){
		String sql = uctUserDao.getSql(4);
		MethodParam param = new MethodParam("ByEmail", "", sql, "com.norvevo.passport.entity.UctUser");/*对象 结果为指定对象*/		
		
		if(ConversionModelFactory.getInstance().isEnable()){
			SsoConversionModel model=ConversionModelFactory.getInstance().getModel();
			
			sql=model.sqlByEmail(email);
			try {
				Connection conn = ConnctionData.getInstance().getConnection(ConversionModelFactory.USER_DB_KEY);
				
				List list = ConnctionData.getInstance().selectListInfo(conn, sql, Collections.singletonMap("email", email));
				
				if(Validator.isEmpty(list)) return null;		
								
				DataMap map=(DataMap) list.get(0);
				
				return getUctUser(map);
			} catch (SQLException e) {
				return null;
			}			
		}
		
		param.setParams("email", email);		
		return uctUserDao.selectSingle(param);		
	}

	
	/**
	 * Mirrors getInfoByEmail, using statement 5 and the single "mobile" parameter.
	 */
	public Object getInfoByMobile(String mobile) {
		String sql = uctUserDao.getSql(5);
		MethodParam param = new MethodParam("ByMobile", "", sql, "com.norvevo.passport.entity.UctUser");/*对象 结果为指定对象*/	
		
		if(ConversionModelFactory.getInstance().isEnable()){
			SsoConversionModel model=ConversionModelFactory.getInstance().getModel();
			
			sql=model.sqlByMobile(mobile);
			try {
				Connection conn = ConnctionData.getInstance().getConnection(ConversionModelFactory.USER_DB_KEY);
				
				List list = ConnctionData.getInstance().selectListInfo(conn, sql, Collections.singletonMap("mobile", mobile));
				
				if(Validator.isEmpty(list)) return null;		
								
				DataMap map=(DataMap) list.get(0);
				
				return getUctUser(map);
			} catch (SQLException e) {
				return null;
			}			
		}
		param.setParams("mobile", mobile);		
		return uctUserDao.selectSingle(param);		
	}
	
	/**
	 * 转换为UctUser
	 * @param map
	 * @return
	 */
	protected UctUser getUctUser(DataMap<String> map) {
		// A null map yields null. Otherwise each listed column is copied by name into a new
		// UctUser.
		UctUser uctUser = null;
		if(null!=map){
			uctUser = new UctUser();
			uctUser.setUserEname(map.get("userEname"));
			uctUser.setUserCname(map.get("userCname"));
			uctUser.setEmail(map.get("email"));
			uctUser.setMobile(map.get("mobile"));
			uctUser.setUserPass(map.get("userPass"));
			// userStatus goes through Integer.parseInt, so a missing or non-numeric value throws
			// NumberFormatException instead of returning a partial user.
			uctUser.setUserStatus(Integer.parseInt(map.get("userStatus")));
			uctUser.setRegIp(map.get("regIp"));
			uctUser.setDelStatus(map.get("delStatus"));
			uctUser.setUserType(map.get("userType"));
			uctUser.setCustomerType(map.get("customerType"));
		}
		return uctUser;
	}
	
}
