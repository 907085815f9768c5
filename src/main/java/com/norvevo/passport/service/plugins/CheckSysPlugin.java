/*
 * Decides whether a registered subsystem may proceed, using its name and calling IP. A name equal,
 * ignoring case, to the configured "otherGO" value passes at once with true. A blank name or IP
 * returns a ResultEntity with entity "F". Otherwise an OutwardSys row must exist for the name,
 * must list the IP among its accredited IPs, and must not have status "1"; those checks return a
 * Boolean. Callers must therefore handle both a ResultEntity and a Boolean as results.
 */
package com.norvevo.passport.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.database.constant.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.passport.entity.OutwardSys;

import java.util.Arrays;

/**
 * 1.此插件用于验证分布式子系统登录信息之后能否使用<br>
 * 2.ParamVo.setParams("sysAccreditip", "");
 * ParamVo.setParams("sysEname","");
 * **************************/
public class CheckSysPlugin  implements PluginConnector {

	protected IDao outwardSysDao;
	
	@Override
	public Object execute(ParamsVo vo) throws Exception {
		ResultEntity result = new ResultEntity();
		String sysEname=(String)vo.getParams("sysEname");
		result.setResult("true");
		String goOn=SystemTools.getInstance().getValue("otherGO");
		if(goOn.equalsIgnoreCase(sysEname)){
			return true;
		}
		if(Validator.isNull(sysEname)){
			result.setEntity("F");
			result.setMessage("系统名称不能为空");
			return result;
		}
		String sysAccreditip=(String)vo.getParams("sysAccreditip");
		if(Validator.isNull(sysAccreditip)){
			result.setEntity("F");
			result.setMessage("系统IP不能为空");
			return result;
		}
		OutwardSys outwardSys=(OutwardSys)getVoBySysEname(sysEname);
		if(Validator.isEmpty(outwardSys)){
			return false;
		}
		String accreditIps=outwardSys.getSysAccreditip();
		// The regex trims whitespace around each comma, so "a, b ,c" yields "a", "b" and "c". Each
		// entry must then equal sysAccreditip exactly.
		if(!Arrays.asList(accreditIps.split("\\s*,\\s*")).contains(sysAccreditip)){
			return false;
		}
		if("1".equals(outwardSys.getSysStatus())){
			result.setEntity("F");
			result.setMessage("当前系统已被冻结");
			return false;
		}
		return  true;
	}
	
	/**
	 * Fetches one OutwardSys by name with statement 4 of the DAO under the "BySysEname" key.
	 * outwardSysDao must be set first.
	 */
	public  Object getVoBySysEname(String sysEname) {
		String sql=outwardSysDao.getSql(4);
		 MethodParam param=new MethodParam("BySysEname", "", sql, OutwardSys.class.getName());
		 param .setParams("sysEname",sysEname);
		 return outwardSysDao.selectSingle(param);
	}
	
	public void setOutwardSysDao(IDao outwardSysDao) {
		this.outwardSysDao = outwardSysDao;
	}

}
