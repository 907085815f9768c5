/*
 * Implements create, read, update, delete, list, count and paging for BlackRoster records on top
 * of an injected IDao. Every operation builds a MethodParam tagged with the entity class name.
 * List, count and page share setMethodParams, which starts from the DAO's action-2 or action-1
 * query text and appends one and-clause per filled field of the request object. Keyed plugin calls
 * go through execute. setBlackRosterDao must be called before any data method runs.
 */
package com.norvevo.passport.service.impl;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;
import com.norvevo.exception.BusinessException;
import com.norvevo.passport.entity.BlackRoster;
import com.norvevo.passport.manager.BlackRosterManager;

import java.util.List;
import java.util.Map;

public class BlackRosterManagerImpl implements BlackRosterManager {
	
	protected IDao blackRosterDao;		//数据库操作接口
	
	protected final String entityName = "com.norvevo.passport.entity.BlackRoster";//实体名称
	
	protected Map<String, PluginConnector> plugins;//本地接口
	
	public void setPlugins(Map<String, PluginConnector> plugins) {
		this.plugins = plugins;
	}

	public void setBlackRosterDao(IDao blackRosterDao) {
        this.blackRosterDao = blackRosterDao;
    }
	
    
    @Override
    public String saveInfo(ParamsVo<BlackRoster> vo) throws BusinessException {
        BlackRoster blackRoster = vo.getObj();
        // A fresh id is generated and written into the entity before the insert, so callers need
        // not set brId.
        String infoId = Validator.generate();//此处一般情况由公共方法生成
        String cacheKey = "";
        blackRoster.setBrId(infoId);
    	MethodParam param = new MethodParam("BlackRoster", cacheKey, "", entityName);
    	param.setVaule(blackRoster);
    	// Returns the generated id on success and an empty string when the insert reports false.
    	if(blackRosterDao.insert(param))
    		return infoId;
        return "";
    }

    @Override
    public boolean editInfo(ParamsVo<BlackRoster> vo) throws BusinessException {
        BlackRoster blackRoster = vo.getObj();
        // Without a brId there is no row to match, so the edit is skipped and false is returned.
        if(Validator.isNotNull(blackRoster.getBrId())){
            String cacheKey = "";
            MethodParam param = new MethodParam("BlackRoster", cacheKey, "", entityName);
            param.setVaule(blackRoster);
            return blackRosterDao.edit(param);
        }
    	return false;
    }

    @Override
    public boolean deleteInfo(ParamsVo<BlackRoster> vo) throws BusinessException {
        String infoId = vo.getInfoId();
        if(Validator.isNull(infoId)) return false;
        String cacheKey = "";
        // Only an isDelete value of exactly false takes the edit path; a missing value or any
        // other value ends in a real delete.
        String mark=Validator.getDefaultStr(String.valueOf(vo.getParams("isDelete")), "true");//mark 为false做更新标示,其它做删除标示
        MethodParam param = new MethodParam("ById", cacheKey, "", entityName);
        param.setInfoId(infoId);
        // The record is loaded first, so an unknown id returns false and the loaded entity is the
        // one that gets edited or deleted.
        BlackRoster info = (BlackRoster) blackRosterDao.selectById(param);
        if(Validator.isEmpty(info)) return false;
        param.setVaule(info);
        if("false".equals(mark)){
            // Switching the key from ById to BlackRoster makes this edit use the same key as
            // editInfo.
            param.setKey("BlackRoster");
            return blackRosterDao.edit(param);
        }
        param.setParams("brId", infoId);
        param.setDelete(true);
        return blackRosterDao.delete(param);
    }

    @Override
    public Object getInfoById(ParamsVo<BlackRoster> vo) {
        String infoId = vo.getInfoId();
        String cacheKey = "";
        if(Validator.isNull(infoId)) return null;
    	MethodParam param = new MethodParam("ById", cacheKey, "", entityName);
    	param.setInfoId(infoId);
        return blackRosterDao.selectById(param);
    }
    

	@Override
	public Object execute(ParamsVo<BlackRoster> vo) {
		String key = vo.getMethodKey();
		try {
			// Returns null when no plugin map is set, when no plugin matches the method key, or
			// when the plugin throws.
			if(Validator.isEmpty(plugins)||Validator.isEmpty(plugins.get(key))){
				return null;
			}
			return plugins.get(key).execute(vo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
    

    @Override
    public Page getPageInfo(ParamsVo<BlackRoster> vo) {
        MethodParam param = setMethodParams(vo,2);
        // pageSize falls back to 10 and pageIndex to 1. For example, pageSize 20 and pageIndex 3
        // are parsed and passed straight to pageSelect, and a non-numeric value makes
        // Integer.valueOf throw.
        int pageSize = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageSize")), "10"));
        int pageIndex = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageIndex")), "1"));
        param.setPageIndex(pageIndex);
        param.setPageSize(pageSize);
        Page page = blackRosterDao.pageSelect(param);
        return page;
    }
    
    @Override
    public List<BlackRoster> getList(ParamsVo<BlackRoster> vo) {
        MethodParam param = setMethodParams(vo,2);
        return blackRosterDao.select(param);
    }
    
    public long countInfo(ParamsVo<BlackRoster> vo) {
        // Action 1 supplies the select count(*) prefix, so the same filters produce a row count
        // instead of rows.
        MethodParam param = setMethodParams(vo,1);
        return blackRosterDao.count(param);
    }    
    
    private MethodParam setMethodParams(ParamsVo<BlackRoster> vo,int type){
        
        // Without a method key the ByProperty template is used.
        String methodKey = Validator.getDefaultStr(vo.getMethodKey(),"ByProperty");
        // Expects the prefix to end in a where clause such as where 1=1, so each appended
        // and-clause stays valid whether or not earlier ones were added.
        StringBuilder sb = new StringBuilder(blackRosterDao.getSql(type));
        MethodParam param = new MethodParam(methodKey, "", "", entityName);//默认使用默认模板，如需配置模板，这里参数需要传入模板key，方法体中只需要设置param.setParams参数即可
        // The request object must not be null because each of its fields is read. For example,
        // brAccount a1 and userEname u with the rest empty yield the prefix plus and brAccount =
        // :brAccount and userEname = :userEname, with those two values bound.
        BlackRoster blackRoster = vo.getObj();
        if (Validator.isNotNull(blackRoster.getBrId())){
            sb.append(" and brId = :brId");
            param.setParams("brId", blackRoster.getBrId());
        }
        if (Validator.isNotNull(blackRoster.getBrAccount())){
            sb.append(" and brAccount = :brAccount");
            param.setParams("brAccount", blackRoster.getBrAccount());
        }
        if (Validator.isNotNull(blackRoster.getBrIpaddress())){
            sb.append(" and brIpaddress = :brIpaddress");
            param.setParams("brIpaddress", blackRoster.getBrIpaddress());
        }
        if (Validator.isNotNull(blackRoster.getBrRemark())){
            sb.append(" and brRemark = :brRemark");
            param.setParams("brRemark", blackRoster.getBrRemark());
        }
        if (Validator.isNotNull(blackRoster.getBrCreatetime())){
            sb.append(" and brCreatetime = :brCreatetime");
            param.setParams("brCreatetime", blackRoster.getBrCreatetime());
        }
        if (Validator.isNotNull(blackRoster.getBrRelievetime())){
            sb.append(" and brRelievetime = :brRelievetime");
            param.setParams("brRelievetime", blackRoster.getBrRelievetime());
        }
        if (Validator.isNotNull(blackRoster.getUserEname())){
            sb.append(" and userEname = :userEname");
            param.setParams("userEname", blackRoster.getUserEname());
        }
        if (Validator.isNotNull(blackRoster.getBrRelieveremark())){
            sb.append(" and brRelieveremark = :brRelieveremark");
            param.setParams("brRelieveremark", blackRoster.getBrRelieveremark());
        }
        param.setSqlStr(sb.toString());
        return param;
    }
}
