/*
 * Looks up an outside system record by its sysEname and reports the outcome in a ResultEntity.
 * execute returns "K" for an empty name, "F" when getSysInfoByEname finds nothing, or the
 * OutwardSys record itself as the entity.
 */
package com.norvevo.passport.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.database.constant.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.passport.entity.OutwardSys;

public class OutwardSysEnameQPlugin implements PluginConnector {
	protected IDao outwardSysDao;

	public void setOutwardSysDao(IDao outwardSysDao) {
		this.outwardSysDao = outwardSysDao;
	}

	@Override
	public Object execute(ParamsVo vo) throws Exception {
		ResultEntity result = new ResultEntity();
		result.setResult("true");
		
		String sysEname = (String) vo.getParams("sysEname");
		if (Validator.isEmpty(sysEname)) {
			result.setEntity("K");
			result.setMessage("系统名称不能为空");
			return result;
		}
		OutwardSys outwardSys = (OutwardSys)this.getSysInfoByEname(sysEname);
		if(Validator.isEmpty(outwardSys) ){
			result.setEntity("F");
			result.setMessage("未查询到此系统");
			return result;
		}
		result.setEntity("T");  
		// The caller receives the OutwardSys object as entity; it replaces the "T" set on the line
		// above.
		result.setEntity(outwardSys);
		result.setMessage("系统参数查询成功");
		return result;
	}

	/**
	 * Runs DAO SQL number 4 with sysEname as its only bound parameter and returns the single row
	 * selectSingle yields.
	 */
	@SuppressWarnings("unchecked")
	public Object getSysInfoByEname(String sysEname) {
		String sql = outwardSysDao.getSql(4);
		MethodParam param = new MethodParam("BySysEname", "",
				sql, "com.norvevo.passport.entity.OutwardSys");
		param.setParams("sysEname", sysEname);
		return outwardSysDao.selectSingle(param);
	}

}
