/*
 * Availability check for a mobile number. The entity is "T" when no user has the number, and "F"
 * when one does or the number is blank; the result is always "true". getInfoByMobile is overridden
 * to support a conversion model. When that model is enabled, it supplies the SQL, the user
 * database is selected through DynamicDataSourceHolder, and the map is turned into a user by
 * getUctUser. Otherwise statement 5 of the user DAO runs under the "ByMobile" key.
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
 * 1.此插件用于验证手机信息<br>
 * 2.ParamVo.setParams("mobile", mobile);
 * **************************/
public class ChkMobilePlugin  extends SuperPluginConnector {
	

	@Override
	public Object execute(ParamsVo paramsvo) throws Exception {
		ResultEntity result = new  ResultEntity();
		result.setResult("true");
		result.setEntity("F");
		result.setMessage("数据查询异常");	
		String mobile =(String)paramsvo.getParams("mobile");
		if(Validator.isNull(mobile)){
			result.setEntity("F");
			result.setMessage("手机号不能为空");
			return result;
		}
		UctUser uctUser =(UctUser)getInfoByMobile(mobile);
		if(Validator.isEmpty(uctUser)){
			// A missing user means the number is still free to register, hence "T".
			result.setEntity("T");
			result.setMessage("手机号不存在");
			return result;
		}else{
			result.setMessage("手机号已存在");
		}
		return result;
	}

	/**
	 * 根据手机号得到用户信息
	 * @param mobile
	 * @return
	 */
	@Override
	public  Object getInfoByMobile(String mobile){
		String sql=uctUserDao.getSql(5);
		MethodParam param=new MethodParam("ByMobile", "", sql, UctUser.class.getName());
		if(ConversionModelFactory.getInstance().isEnable()){
			SsoConversionModel model=ConversionModelFactory.getInstance().getModel();
			sql=model.sqlByMobile(mobile);
			// Must run before selectSingle so the query goes to the user database. The model's SQL
			// travels as "dyncSql" under the "ByObjInfo" key, which replaces the "ByMobile" key.
			DynamicDataSourceHolder.putDataSource(ConversionModelFactory.USER_DB_KEY);
			param.setParams("dyncSql", sql);
			param.setParams("mobile", mobile);
			param.setKey("ByObjInfo");
			@SuppressWarnings("unchecked")
			DataMap<String> map=(DataMap<String>) uctUserDao.selectSingle(param);
			return getUctUser(map);
		}
		param.setParams("mobile", mobile);
		return uctUserDao.selectSingle(param);
	}
}
