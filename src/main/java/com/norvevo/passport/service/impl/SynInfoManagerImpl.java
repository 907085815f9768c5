/*
 * Creates, updates, removes and looks up external system interface records through an injected
 * IDao, and forwards other named operations to plugin connectors chosen by method key. Every DAO
 * call carries a MethodParam with this entity's class name and a cache key built as an empty
 * string. List, page and count queries share setMethodParams, which extends a base SQL string with
 * one equality clause per filled field of the sample entity. setSynInfoDao must run before any
 * data method, since none checks the DAO for null.
 */
package com.norvevo.passport.service.impl;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;
import com.norvevo.exception.BusinessException;
import com.norvevo.passport.entity.SynInfo;
import com.norvevo.passport.manager.SynInfoManager;

import java.util.List;
import java.util.Map;

/**
 * @Title: 外部系统接口信息表
 * @Description: 外部系统接口信息表
 */
public class SynInfoManagerImpl implements SynInfoManager {

    /**
     * DAO used by every data method; set through setSynInfoDao.
     */
    protected IDao synInfoDao;
    protected final String entityName = "com.norvevo.passport.entity.SynInfo";
    /**
     * Connectors keyed by method key, read only by execute.
     */
    protected Map<String, PluginConnector> plugins;

    public void setPlugins(Map<String, PluginConnector> plugins)
    {
        this.plugins = plugins;
    }

    public void setSynInfoDao(IDao synInfoDao) {
        this.synInfoDao = synInfoDao;
    }

    @Override
    public String saveInfo(ParamsVo<SynInfo> vo) throws BusinessException {
        SynInfo synInfo = vo.getObj();
        String infoId = Validator.generate();
        String cacheKey = "";
        synInfo.setSynId(infoId);
    	MethodParam param = new MethodParam("SynInfo", cacheKey, "", entityName);
        param.setVaule(synInfo);
        if (this.synInfoDao.insert(param)) {
            return infoId;
        }
        return "";
    }

    @Override
    public boolean editInfo(ParamsVo<SynInfo> vo) throws BusinessException {
        SynInfo synInfo = vo.getObj();
        if (Validator.isNotNull(synInfo.getSynId())) {
            String cacheKey = "";
            MethodParam param = new MethodParam("SynInfo", cacheKey, "", entityName);
            param.setVaule(synInfo);
            return this.synInfoDao.edit(param);
        }
        return false;
    }

    @Override
    public boolean deleteInfo(ParamsVo<SynInfo> vo) throws BusinessException {
        String infoId = vo.getInfoId();
        if (Validator.isNull(infoId)) {
            return false;
        }
        String cacheKey = "";
        String mark = Validator.getDefaultStr(String.valueOf(vo.getParams("isDelete")), "true");
        MethodParam param = new MethodParam("ById", cacheKey, "", entityName);
        param.setInfoId(infoId);
        SynInfo info = (SynInfo) this.synInfoDao.selectById(param);
        if (Validator.isEmpty(info)) {
            return false;
        }
        // Set before the branch so both the edit and the delete path carry the loaded record.
        param.setVaule(info);
        if ("false".equals(mark)) {
            param.setKey("SynInfo");
            return this.synInfoDao.edit(param);
        }
        param.setParams("synId", infoId);
        param.setDelete(true);
        return this.synInfoDao.delete(param);
    }

    @Override
    public Object getInfoById(ParamsVo<SynInfo> vo) {
        String infoId = vo.getInfoId();
        String cacheKey = "";
        if (Validator.isNull(infoId)) {
            return null;
        }
        MethodParam param = new MethodParam("ById", cacheKey, "", entityName);
        param.setInfoId(infoId);
        return this.synInfoDao.selectById(param);
    }

    @Override
    public Object execute(ParamsVo<SynInfo> vo) {
        String key = vo.getMethodKey();
        try {
            if (Validator.isEmpty(plugins) || Validator.isEmpty(plugins.get(key))) {
                return null;
            }
            return plugins.get(key).execute(vo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Page getPageInfo(ParamsVo<SynInfo> vo) {
        MethodParam param = setMethodParams(vo, 2);
        int pageSize = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageSize")), "10")).intValue();
        int pageIndex = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageIndex")), "1")).intValue();
        param.setPageIndex(pageIndex);
        param.setPageSize(pageSize);
        Page page = this.synInfoDao.pageSelect(param);
        return page;
    }

    @Override
    public List<SynInfo> getList(ParamsVo<SynInfo> vo) {
        // Same type 2 query as paging, with no page limits set.
        MethodParam param = setMethodParams(vo, 2);
        return this.synInfoDao.select(param);
    }

    public long countInfo(ParamsVo<SynInfo> vo) {
        // Type 1 selects the DAO's counting base SQL.
        MethodParam param = setMethodParams(vo, 1);
        return this.synInfoDao.count(param);
    }

    /**
     * Filters by the owning system's sysId and never by synId, so looking up one interface by its
     * own id goes through getInfoById. Method key falls back to ByProperty; fields left empty add
     * no clause.
     */
    private MethodParam setMethodParams(ParamsVo<SynInfo> vo, int type) {
        String methodKey = Validator.getDefaultStr(vo.getMethodKey(), "ByProperty");
        StringBuilder sb = new StringBuilder(this.synInfoDao.getSql(type));
        MethodParam param = new MethodParam(methodKey, "", "", entityName);
        SynInfo synInfo = vo.getObj();
        if (Validator.isNotNull(synInfo.getSysId())) {
            sb.append(" and sysId = :sysId");
            param.setParams("sysId", synInfo.getSysId());
        }
        if (Validator.isNotNull(synInfo.getSynUseAgree())) {
            sb.append(" and synUseAgree = :synUseAgree");
            param.setParams("synUseAgree", synInfo.getSynUseAgree());
        }
        if (Validator.isNotNull(synInfo.getSynSeraddr())) {
            sb.append(" and synSeraddr = :synSeraddr");
            param.setParams("synSeraddr", synInfo.getSynSeraddr());
        }
        if (Validator.isNotNull(synInfo.getSynSockport())) {
            sb.append(" and synSockport = :synSockport");
            param.setParams("synSockport", synInfo.getSynSockport());
        }
        if (Validator.isNotNull(synInfo.getSynParamet())) {
            sb.append(" and synParamet = :synParamet");
            param.setParams("synParamet", synInfo.getSynParamet());
        }
        // Placeholder and bound name are both SysEname with a capital S, so they match each other.
        if (Validator.isNotNull(synInfo.getSysEname())) {
            sb.append(" and SysEname = :SysEname");
            param.setParams("SysEname", synInfo.getSysEname());
        }
        // With sysId s1 and synSockport 8080 the text ends in " and sysId = :sysId and synSockport
        // = :synSockport".
        param.setSqlStr(sb.toString());
        return param;
    }

}
