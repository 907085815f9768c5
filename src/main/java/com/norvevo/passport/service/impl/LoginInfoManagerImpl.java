/*
 * Provides create, read, update, delete, list, count and paging for LoginInfo records over an
 * injected IDao, keyed by userEname rather than a generated id. List, count and page all go
 * through setMethodParams, which extends the DAO's action-2 or action-1 query text with one
 * and-clause per filled field. Method keys are forwarded to injected plugins through execute.
 * setLoginInfoDao must be called before any data method runs.
 */
package com.norvevo.passport.service.impl;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;
import com.norvevo.exception.BusinessException;
import com.norvevo.passport.entity.LoginInfo;
import com.norvevo.passport.manager.LoginInfoManager;

import java.util.List;
import java.util.Map;

public class LoginInfoManagerImpl implements LoginInfoManager {
	
	protected IDao loginInfoDao;		//数据库操作接口
	
	protected final String entityName = "com.norvevo.passport.entity.LoginInfo";//实体名称
	
	protected Map<String, PluginConnector> plugins;//本地接口
	
	public void setPlugins(Map<String, PluginConnector> plugins) {
		this.plugins = plugins;
	}

	public void setLoginInfoDao(IDao loginInfoDao) {
        this.loginInfoDao = loginInfoDao;
    }
	
    
    @Override
    public String saveInfo(ParamsVo<LoginInfo> vo) throws BusinessException {
        // No id is generated here. The caller's userEname doubles as the returned key, and an
        // empty string signals a failed insert.
        LoginInfo loginInfo = vo.getObj();
        String cacheKey = "";
    	MethodParam param = new MethodParam("LoginInfo", cacheKey, "", entityName);
    	param.setVaule(loginInfo);
    	if(loginInfoDao.insert(param))
    		return loginInfo.getUserEname();
        return "";
    }

    @Override
    public boolean editInfo(ParamsVo<LoginInfo> vo) throws BusinessException {
        LoginInfo loginInfo = vo.getObj();
        // An edit needs userEname; without it nothing is sent and false is returned.
        if(Validator.isNotNull(loginInfo.getUserEname())){
            String cacheKey = "";
            MethodParam param = new MethodParam("LoginInfo", cacheKey, "", entityName);
            param.setVaule(loginInfo);
            return loginInfoDao.edit(param);
        }
    	return false;
    }

    @Override
    public boolean deleteInfo(ParamsVo<LoginInfo> vo) throws BusinessException {
        String infoId = vo.getInfoId();
        if(Validator.isNull(infoId)) return false;
        String cacheKey = "";
        // Only the exact value false turns the delete into an edit of the loaded record; absent or
        // other values delete it.
        String mark=Validator.getDefaultStr(String.valueOf(vo.getParams("isDelete")), "true");//mark 为false做更新标示,其它做删除标示
        MethodParam param = new MethodParam("ById", cacheKey, "", entityName);
        param.setInfoId(infoId);
        // Loading by id first lets an unknown id return false before any write happens.
        LoginInfo info = (LoginInfo) loginInfoDao.selectById(param);
        if(Validator.isEmpty(info)) return false;
        param.setVaule(info);
        if("false".equals(mark)){
            param.setKey("LoginInfo");
            return loginInfoDao.edit(param);
        }
        // The id is also bound as lgnInfoid for the delete.
        param.setParams("lgnInfoid", infoId);
        param.setDelete(true);
        return loginInfoDao.delete(param);
    }

    @Override
    public Object getInfoById(ParamsVo<LoginInfo> vo) {
        String infoId = vo.getInfoId();
        String cacheKey = "";
        if(Validator.isNull(infoId)) return null;
    	MethodParam param = new MethodParam("ById", cacheKey, "", entityName);
    	param.setInfoId(infoId);
        return loginInfoDao.selectById(param);
    }
    

	@Override
	public Object execute(ParamsVo<LoginInfo> vo) {
		String key = vo.getMethodKey();
		try {
			// A missing plugin map, no plugin for the key, or a plugin exception each give null.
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
    public Page getPageInfo(ParamsVo<LoginInfo> vo) {
        MethodParam param = setMethodParams(vo,2);
        // Page size falls back to 10 and index to 1. Given pageSize 5 and pageIndex 2, the DAO
        // receives exactly those, and non-numeric values make Integer.valueOf throw.
        int pageSize = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageSize")), "10"));
        int pageIndex = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageIndex")), "1"));
        param.setPageIndex(pageIndex);
        param.setPageSize(pageSize);
        Page page = loginInfoDao.pageSelect(param);
        return page;
    }
    
    @Override
    public List<LoginInfo> getList(ParamsVo<LoginInfo> vo) {
        // Uses action 2, the listing prefix, with the same filters that countInfo applies to
        // action 1.
        MethodParam param = setMethodParams(vo,2);
        return loginInfoDao.select(param);
    }
    
    public long countInfo(ParamsVo<LoginInfo> vo) {
        MethodParam param = setMethodParams(vo,1);
        return loginInfoDao.count(param);
    }    
    
    private MethodParam setMethodParams(ParamsVo<LoginInfo> vo,int type){
        
        // ByProperty is the template used when the request carries no method key.
        String methodKey = Validator.getDefaultStr(vo.getMethodKey(),"ByProperty");
        StringBuilder sb = new StringBuilder(loginInfoDao.getSql(type));
        MethodParam param = new MethodParam(methodKey, "", "", entityName);//默认使用默认模板，如需配置模板，这里参数需要传入模板key，方法体中只需要设置param.setParams参数即可
        // The request object must be non-null. With sysEname s1 and lgnJudge j set, the text grows
        // to the prefix plus and sysEname = :sysEname and lgnJudge = :lgnJudge, binding both
        // values; with no field set, the prefix is used unchanged.
        LoginInfo loginInfo = vo.getObj();
        if (Validator.isNotNull(loginInfo.getLgnLastdevice())){
            sb.append(" and lgnLastdevice = :lgnLastdevice");
            param.setParams("lgnLastdevice", loginInfo.getLgnLastdevice());
        }
        if (Validator.isNotNull(loginInfo.getSysEname())){
            sb.append(" and sysEname = :sysEname");
            param.setParams("sysEname", loginInfo.getSysEname());
        }
        if (Validator.isNotNull(loginInfo.getLgnLasttime())){
            sb.append(" and lgnLasttime = :lgnLasttime");
            param.setParams("lgnLasttime", loginInfo.getLgnLasttime());
        }
        if (Validator.isNotNull(loginInfo.getLgnLastsys())){
            sb.append(" and lgnLastsys = :lgnLastsys");
            param.setParams("lgnLastsys", loginInfo.getLgnLastsys());
        }
        if (Validator.isNotNull(loginInfo.getLgnLastipaddress())){
            sb.append(" and lgnLastipaddress = :lgnLastipaddress");
            param.setParams("lgnLastipaddress", loginInfo.getLgnLastipaddress());
        }
        if (Validator.isNotNull(loginInfo.getLgnLastarea())){
            sb.append(" and lgnLastarea = :lgnLastarea");
            param.setParams("lgnLastarea", loginInfo.getLgnLastarea());
        }
        if (Validator.isNotNull(loginInfo.getUserEname())){
            sb.append(" and userEname = :userEname");
            param.setParams("userEname", loginInfo.getUserEname());
        }
        if (Validator.isNotNull(loginInfo.getLgnJudge())){
            sb.append(" and lgnJudge = :lgnJudge");
            param.setParams("lgnJudge", loginInfo.getLgnJudge());
        }
        param.setSqlStr(sb.toString());
        return param;
    }
}
