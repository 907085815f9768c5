/*
 * Dispatches an SSO request to the plugin registered under its method key, but only after a
 * license check and a permission check by the checkSys plugin. The plugin map comes from
 * setPlugins and must be set before doService runs. Every outcome is returned as a ResultEntity,
 * with entity F marking a missing service or a failure.
 */
package com.norvevo.passport.service;

import com.norvevo.api.api.ApiService;
import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.database.constant.Validator;
import com.norvevo.exception.ServiceException;
import com.norvevo.license.validator.LicenseValidate;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("rawtypes")
public class SsoServiceImpl implements ApiService {
	
	private final static Logger log = LoggerFactory.getLogger(SsoServiceImpl.class);

	
	private Map<String, PluginConnector> plugins;//本地接口

	@Override
	public ResultEntity doService(ParamsVo vo) throws ServiceException {
		ResultEntity result =new ResultEntity();
		result.setResult("true");
		String key = vo.getMethodKey();
		Object obj = plugins.get(key);
		if(!Validator.isEmpty(obj)){
			try {
				if (!LicenseValidate.getInstance().isEffective()) {
					result.setMessage("功能已停用或已删除！");
					log.error("系统license已过期,请重新申请license文件");
					return result;
				}
				ResultEntity ent =null;
				boolean flag = false;
				// checkSys may answer with a Boolean or a ResultEntity. A ResultEntity grants
				// permission unless its entity is the string F, and it is kept so that a refusal
				// can be returned as it is.
				Object respObj =plugins.get("checkSys").execute(vo);
				if(respObj instanceof Boolean){
					flag=(Boolean) respObj;
				}else if(respObj instanceof ResultEntity){
					ent = (ResultEntity) respObj;
					String str = (String) ent.getEntity();
					if(!"F".equals(str)){
						flag=true;
					}
				}
				if(flag){
					return (ResultEntity) plugins.get(vo.getMethodKey()).execute(vo);
				}else{
					// A Boolean answer of false leaves ent null, so a generic refusal with entity
					// O is built instead.
					if(Validator.isEmpty(ent)){
						result.setEntity("O");
						log.info("passport msg:[{}]", "当前系统没有服务使用权限");
						return result;
					}
					return ent;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception lands here, including a null lookup when no checkSys plugin is
				// registered; the reply becomes result false with entity F.
				result.setResult("false");
				result.setEntity("F");
				result.setMessage("执行出错：" + e.getMessage());
			}
		}else{
			result.setEntity("F");
			result.setMessage("您访问的服务不存在或未启用");
			log.info("passport msg:[{}]", "您访问的服务不存在或未启用");
		}
		return result;
	}

	
	public void setPlugins(Map<String, PluginConnector> plugins) {
		this.plugins = plugins;
	}
}
