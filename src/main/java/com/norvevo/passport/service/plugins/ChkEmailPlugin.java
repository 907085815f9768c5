/*
 * Availability check for an e-mail address. The entity is "T" when no user has the address, and
 * "F" when one does or the address is blank; the result is always "true". getInfoByEmail is
 * overridden to support a conversion model. When that model is enabled, it supplies the SQL, the
 * user database is selected through DynamicDataSourceHolder, and the returned map is turned into a
 * user by getUctUser. Otherwise statement 4 of the user DAO runs under the "ByEmail" key.
 */
package com.norvevo.passport.service.plugins;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.datasource.DynamicDataSourceHolder;
import com.norvevo.database.model.MethodParam;
import com.norvevo.passport.common.ConversionModelFactory;
import com.norvevo.passport.common.SsoConversionModel;
import com.norvevo.passport.entity.UctUser;
import com.norvevo.tools.DataMap;

/**
 * 1.此插件用于验证邮箱信息<br>
 * 2.ParamVo.setParams("email", email);
 * **************************/
public class ChkEmailPlugin  extends SuperPluginConnector {
	@Override
	public Object execute(ParamsVo paramsvo) throws Exception {
		ResultEntity result = new  ResultEntity();
		result.setResult("true");
		result.setEntity("F");
		result.setMessage("数据查询异常");	
		String email =(String)paramsvo.getParams("email");
		if(Validator.isNull(email)){
			result.setEntity("F");
			result.setMessage("邮箱不能为空");
			return result;
		}
		UctUser uctUser =(UctUser)getInfoByEmail(email);
		if(Validator.isEmpty(uctUser)){
			// "T" here means the address is free, the reverse of the login checks, where a missing
			// user is a failure.
			result.setEntity("T");
			result.setMessage("邮箱不存在");
			return result;
		}else{
			result.setMessage("邮箱已存在");
		}
		return result;
	}
	/**
	 * 根据邮箱得到用户信息
	 * @param email
	 * @return
	 */
	@Override
	public  Object getInfoByEmail(String email){
		String sql=uctUserDao.getSql(4);
		MethodParam param=new MethodParam("ByEmail", "", sql, UctUser.class.getName());
		if(ConversionModelFactory.getInstance().isEnable()){
			SsoConversionModel model=ConversionModelFactory.getInstance().getModel();
			sql=model.sqlByEmail(email);
			// Must run before selectSingle so the query goes to the user database. The generated
			// SQL travels as "dyncSql" under the "ByObjInfo" key, which replaces the "ByEmail" key
			// set above.
			DynamicDataSourceHolder.putDataSource(ConversionModelFactory.USER_DB_KEY);
			param.setParams("dyncSql", sql);
			param.setParams("email", email);
			param.setKey("ByObjInfo");
			@SuppressWarnings("unchecked")
			DataMap<String> map=(DataMap<String>) uctUserDao.selectSingle(param);
			return getUctUser(map);
		}
		param.setParams("email", email);
		return uctUserDao.selectSingle(param);
	}

}
