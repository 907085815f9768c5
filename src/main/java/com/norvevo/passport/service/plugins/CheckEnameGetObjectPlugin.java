/*
 * Looks up a user by login name and returns the UctUser itself as the entity of a ResultEntity
 * whose result is always "true". A blank name or no matching user leaves the entity as "F" with an
 * explanatory message, so callers must check the entity's type rather than the result flag to tell
 * success from failure.
 */
package com.norvevo.passport.service.plugins;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.passport.entity.UctUser;

public class CheckEnameGetObjectPlugin extends SuperPluginConnector{

	@Override
	public Object execute(ParamsVo paramsvo) throws Exception {
		ResultEntity result = new  ResultEntity();
		result.setResult("true");
		result.setEntity("F");
		result.setMessage("数据查询异常");	
		String userEname =(String)paramsvo.getParams("userEname");
		if(Validator.isNull(userEname)){
			result.setEntity("F");
			result.setMessage("用户名不能为空");
			return result;
		}
		UctUser uctUser =(UctUser)getInfoByEname(userEname);
		if(Validator.isEmpty(uctUser)){
			result.setEntity("F");
			result.setMessage("用户名不存在");
		}else{
			
			result.setEntity(uctUser);
			result.setMessage("查询成功");
		}
		return result;
	}




}
