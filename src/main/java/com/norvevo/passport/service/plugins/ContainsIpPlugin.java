/*
 * Reports as a Boolean whether the vo's "brIpaddress" value matches a black-roster row. It returns
 * true for a hit and false for no row or a blank address, because getInfoByIp skips the query and
 * returns null in the blank case.
 */
package com.norvevo.passport.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.passport.entity.BlackRoster;

/**
 * 此插件用于登录过程中验证必须时客户端IP是不是包含于黑名单表
 * !cfg=piMethod! 
 * {
 * 		"param":<ParamsVo>
 * } 
 * !cfg@!
 *******************************************************/
public class ContainsIpPlugin implements PluginConnector {
	/** * 黑名单 */
	protected IDao blackRosterDao;
	
	public void setBlackRosterDao(IDao blackRosterDao) {
		this.blackRosterDao = blackRosterDao;
	}

	@Override
	public Object execute(ParamsVo vo) throws Exception {
		BlackRoster blackRoster=(BlackRoster)getInfoByIp(vo);
		if(!Validator.isEmpty(blackRoster)){
			return true;
		}
		return false;
	}
	
	/**
	 * 根据IP得到黑名单信息
	 * @param vo
	 * @return
	 */
	public  Object getInfoByIp(ParamsVo<BlackRoster> vo ) {
		String brIpaddress=(String)vo.getParams("brIpaddress");
		if(Validator.isNull(brIpaddress)){
			return null;
		}
		// Uses statement 3 of the DAO under the "ByIp" key, binding only the address.
		// blackRosterDao must be set before execute.
		String sql=blackRosterDao.getSql(3);
		MethodParam param=new MethodParam("ByIp", "", sql, BlackRoster.class.getName());
		param.setParams("brIpaddress", brIpaddress);
		return blackRosterDao.selectSingle(param);
	}
	
}
