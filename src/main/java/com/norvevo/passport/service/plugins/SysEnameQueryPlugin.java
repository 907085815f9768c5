/*
 * Finds a system's sync configuration by name. The result flag is always "true". The entity is "F"
 * with a message when the name is empty or no record exists, and otherwise it is the SynInfo
 * itself.
 */
package com.norvevo.passport.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.database.constant.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.passport.entity.SynInfo;

/**
 * 根据系统名称查询配置表
 */
public class SysEnameQueryPlugin implements PluginConnector {
	
	protected IDao synInfoDao;

	public void setSynInfoDao(IDao synInfoDao) {
		this.synInfoDao = synInfoDao;
	}

	@Override
	public Object execute(ParamsVo paramsvo) throws Exception{
		ResultEntity result = new ResultEntity();
		// Failure is signalled by the entity "F", not by this flag.
		result.setResult("true");
		
		String sysEname = (String) paramsvo.getParams("sysEname");
		
		//为空则返回失败结果
		if(Validator.isEmpty(sysEname)){
			result.setEntity("F");	
			result.setMessage("系统名称不能为空");
			return result;
		}
		
		SynInfo synInfo = (SynInfo) getSysInfoByEname(sysEname);
		if(Validator.isEmpty(synInfo)){
			result.setEntity("F");	
			result.setMessage("未查询到此系统");
			return result;
		}
		// "T" is replaced at once by the SynInfo, so callers such as SynInfoPlugin see the object
		// and test for it with instanceof.
		result.setEntity("T");
		result.setEntity(synInfo);
		result.setMessage("系统参数查询成功");
		return result;
	}

	/**
	 * Runs statement 3 with sysEname bound and returns the single matching SynInfo or whatever
	 * selectSingle gives for no match.
	 */
	public Object getSysInfoByEname(String sysEname){
		String sql = synInfoDao.getSql(3);
		MethodParam param = new MethodParam("BySysEname","",sql,SynInfo.class.getName());/*对象 结果为指定对象*/
		param.setParams("sysEname", sysEname);
		return synInfoDao.selectSingle(param);		
	}

}
