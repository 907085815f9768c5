/*
 * Creates, updates, removes and queries external system registration records through one injected
 * IDao, and hands other named operations to plugin connectors chosen by method key. Every DAO
 * request is a MethodParam carrying a method key, a cache key and the entity class name, and the
 * single-record paths build the cache key as outwardSys_ plus the record id. List, page and count
 * queries share setMethodParams, which extends a base SQL string with one equality clause for each
 * filled field of the sample entity. setOutwardSysDao must be called before any data method, since
 * they all use the DAO without a null check.
 */
package com.norvevo.passport.service.impl;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;
import com.norvevo.exception.BusinessException;
import com.norvevo.passport.entity.OutwardSys;
import com.norvevo.passport.manager.OutwardSysManager;

import java.util.List;
import java.util.Map;

/**
 * @Title: 外部系统注册信息表
 * @Description: 外部系统注册信息表
 */
public class OutwardSysManagerImpl implements OutwardSysManager {

    /**
     * DAO behind every read and write, injected through setOutwardSysDao.
     */
    protected IDao outwardSysDao;
    /**
     * Fully qualified entity class name passed as the fourth argument of every MethodParam built
     * here.
     */
    protected final String entityName = "com.norvevo.passport.entity.OutwardSys";
    /**
     * Connectors keyed by method key; only execute reads this map.
     */
    protected Map<String, PluginConnector> plugins;

    public void setPlugins(Map<String, PluginConnector> plugins)
    {
        this.plugins = plugins;
    }

    public void setOutwardSysDao(IDao outwardSysDao) {
        this.outwardSysDao = outwardSysDao;
    }

    @Override
    public String saveInfo(ParamsVo<OutwardSys> vo) throws BusinessException {
        OutwardSys outwardSys = vo.getObj();
        String infoId = Validator.generate();
        String cacheKey = "outwardSys_" + infoId;
        outwardSys.setSysId(infoId);
    	MethodParam param = new MethodParam("OutwardSys", cacheKey, "", entityName);
        param.setVaule(outwardSys);
        if (this.outwardSysDao.insert(param)) {
            return infoId;
        }
        return "";
    }

    @Override
    public boolean editInfo(ParamsVo<OutwardSys> vo) throws BusinessException {
        OutwardSys outwardSys = vo.getObj();
        if (Validator.isNotNull(outwardSys.getSysId())) {
            String cacheKey = "outwardSys_" + outwardSys.getSysId();
            MethodParam param = new MethodParam("OutwardSys", cacheKey, "", entityName);
            param.setVaule(outwardSys);
            return this.outwardSysDao.edit(param);
        }
        return false;
    }

    @Override
    public boolean deleteInfo(ParamsVo<OutwardSys> vo) throws BusinessException {
        String infoId = vo.getInfoId();
        if (Validator.isNull(infoId)) {
            return false;
        }
        String cacheKey = "outwardSys_" + infoId;
        // String.valueOf turns a null parameter into the text null before getDefaultStr applies
        // its fallback of true.
        String mark = Validator.getDefaultStr(String.valueOf(vo.getParams("isDelete")), "true");
        MethodParam param = new MethodParam("ById", cacheKey, "", entityName);
        param.setInfoId(infoId);
        // Loading the record first lets a stale id return false, and makes the loaded copy, not
        // the caller's object, the value that edit or delete receives.
        OutwardSys info = (OutwardSys) this.outwardSysDao.selectById(param);
        if (Validator.isEmpty(info)) {
            return false;
        }
        param.setVaule(info);
        // When isDelete is exactly false, the record is saved again through edit under the
        // OutwardSys key instead of being deleted; any other value, including the fallback true,
        // goes on to delete.
        if ("false".equals(mark)) {
            param.setKey("OutwardSys");
            return this.outwardSysDao.edit(param);
        }
        // Binds the id as sysId and flags the parameter for deletion before the DAO call.
        param.setParams("sysId", infoId);
        param.setDelete(true);
        return this.outwardSysDao.delete(param);
    }

    @Override
    public Object getInfoById(ParamsVo<OutwardSys> vo) {
        String infoId = vo.getInfoId();
        if (Validator.isNull(infoId)) {
            return null;
        }
        String cacheKey = "outwardSys_" + infoId;
        MethodParam param = new MethodParam("ById", cacheKey, "", entityName);
        param.setInfoId(infoId);
        return this.outwardSysDao.selectById(param);
    }

    @Override
    public Object execute(ParamsVo<OutwardSys> vo) {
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
    public Page getPageInfo(ParamsVo<OutwardSys> vo) {
        MethodParam param = setMethodParams(vo, 2);
        int pageSize = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageSize")), "10")).intValue();
        int pageIndex = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageIndex")), "1")).intValue();
        param.setPageIndex(pageIndex);
        param.setPageSize(pageSize);
        Page page = this.outwardSysDao.pageSelect(param);
        return page;
    }

    @Override
    public List<OutwardSys> getList(ParamsVo<OutwardSys> vo) {
        // Uses the same type 2 base SQL as paging but sets no page index or size.
        MethodParam param = setMethodParams(vo, 2);
        return this.outwardSysDao.select(param);
    }

    public long countInfo(ParamsVo<OutwardSys> vo) {
        // Type 1 asks the DAO for its counting base SQL instead of the row-selecting one.
        MethodParam param = setMethodParams(vo, 1);
        return this.outwardSysDao.count(param);
    }

    /**
     * Method key falls back to ByProperty. Each clause starts with and, so the text from getSql
     * must end in a condition it can extend; sysEname crm with sysStatus 1 gives base + " and
     * sysEname = :sysEname and sysStatus = :sysStatus".
     */
    private MethodParam setMethodParams(ParamsVo<OutwardSys> vo, int type) {
        String methodKey = Validator.getDefaultStr(vo.getMethodKey(), "ByProperty");
        StringBuilder sb = new StringBuilder(this.outwardSysDao.getSql(type));
        MethodParam param = new MethodParam(methodKey, "", "", entityName);
        OutwardSys outwardSys = vo.getObj();
        // Every field below adds its clause only when set, so an entity with all fields empty
        // leaves the base SQL unchanged.
        if (Validator.isNotNull(outwardSys.getSysId())) {
            sb.append(" and sysId = :sysId");
            param.setParams("sysId", outwardSys.getSysId());
        }
        if (Validator.isNotNull(outwardSys.getSysEname())) {
            sb.append(" and sysEname = :sysEname");
            param.setParams("sysEname", outwardSys.getSysEname());
        }
        if (Validator.isNotNull(outwardSys.getSysCname())) {
            sb.append(" and sysCname = :sysCname");
            param.setParams("sysCname", outwardSys.getSysCname());
        }
        if (Validator.isNotNull(outwardSys.getSysRegtime())) {
            sb.append(" and sysRegtime = :sysRegtime");
            param.setParams("sysRegtime", outwardSys.getSysRegtime());
        }
        if (Validator.isNotNull(outwardSys.getSysUpdatetime())) {
            sb.append(" and sysUpdatetime = :sysUpdatetime");
            param.setParams("sysUpdatetime", outwardSys.getSysUpdatetime());
        }
        if (Validator.isNotNull(outwardSys.getSysStatus())) {
            sb.append(" and sysStatus = :sysStatus");
            param.setParams("sysStatus", outwardSys.getSysStatus());
        }
        if (Validator.isNotNull(outwardSys.getSysRemark())) {
            sb.append(" and sysRemark = :sysRemark");
            param.setParams("sysRemark", outwardSys.getSysRemark());
        }
        if (Validator.isNotNull(outwardSys.getSysAccreditip())) {
            sb.append(" and sysAccreditip = :sysAccreditip");
            param.setParams("sysAccreditip", outwardSys.getSysAccreditip());
        }
        if (Validator.isNotNull(outwardSys.getSysAccreditename())) {
            sb.append(" and sysAccreditename = :sysAccreditename");
            param.setParams("sysAccreditename", outwardSys.getSysAccreditename());
        }
        if (Validator.isNotNull(outwardSys.getSysInterface())) {
            sb.append(" and sysInterface = :sysInterface");
            param.setParams("sysInterface", outwardSys.getSysInterface());
        }
        if (Validator.isNotNull(outwardSys.getSysOwtype())) {
            sb.append(" and sysOwtype = :sysOwtype");
            param.setParams("sysOwtype", outwardSys.getSysOwtype());
        }
        // Each bound name above must stay identical to its :placeholder for the DAO to fill it in.
        param.setSqlStr(sb.toString());
        return param;
    }

}
