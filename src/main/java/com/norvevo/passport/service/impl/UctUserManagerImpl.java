/*
 * Creates, updates, removes and queries user records through an injected IDao, and forwards other
 * named operations to plugin connectors chosen by method key. Writes and deletes send an empty
 * cache key, while getInfoById sends uctUser_ plus the id. List, page and count share
 * setMethodParams, which extends a base SQL string with one equality clause per filled field of
 * the sample user. setUctUserDao must be called before any data method.
 */
package com.norvevo.passport.service.impl;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;
import com.norvevo.exception.BusinessException;
import com.norvevo.passport.entity.UctUser;
import com.norvevo.passport.manager.UctUserManager;

import java.util.List;
import java.util.Map;

/**
 * @Title: 用户信息表
 * @Description: 用户信息表
 */
public class UctUserManagerImpl implements UctUserManager {

    /**
     * DAO behind all user reads and writes.
     */
    protected IDao uctUserDao;
    protected final String entityName = "com.norvevo.passport.entity.UctUser";
    /**
     * Connectors keyed by method key, used only by execute.
     */
    protected Map<String, PluginConnector> plugins;

    public void setPlugins(Map<String, PluginConnector> plugins)
    {
        this.plugins = plugins;
    }

    public void setUctUserDao(IDao uctUserDao) {
        this.uctUserDao = uctUserDao;
    }

    @Override
    public String saveInfo(ParamsVo<UctUser> vo) throws BusinessException {
        UctUser uctUser = vo.getObj();
        String infoId = Validator.generate();
        String cacheKey = "";
        uctUser.setUserId(infoId);
    	MethodParam param = new MethodParam("UctUser", cacheKey, "", entityName);
        param.setVaule(uctUser);
        if (this.uctUserDao.insert(param)) {
            return infoId;
        }
        return "";
    }

    @Override
    public boolean editInfo(ParamsVo<UctUser> vo) throws BusinessException {
        UctUser uctUser = vo.getObj();
        if (Validator.isNotNull(uctUser.getUserId())) {
            String cacheKey = "";
            MethodParam param = new MethodParam("UctUser", cacheKey, "", entityName);
            param.setVaule(uctUser);
            return this.uctUserDao.edit(param);
        }
        return false;
    }

    @Override
    public boolean deleteInfo(ParamsVo<UctUser> vo) throws BusinessException {
        String infoId = vo.getInfoId();
        if (Validator.isNull(infoId)) {
            return false;
        }
        String cacheKey = "";
        String mark = Validator.getDefaultStr(String.valueOf(vo.getParams("isDelete")), "true");
        MethodParam param = new MethodParam("ById", cacheKey, "", entityName);
        param.setInfoId(infoId);
        UctUser info = (UctUser) this.uctUserDao.selectById(param);
        if (Validator.isEmpty(info)) {
            return false;
        }
        // Placed before the branch so both paths hand the DAO the loaded user, not the caller's
        // object.
        param.setVaule(info);
        if ("false".equals(mark)) {
            param.setKey("UctUser");
            return this.uctUserDao.edit(param);
        }
        param.setParams("userId", infoId);
        param.setDelete(true);
        return this.uctUserDao.delete(param);
    }

    @Override
    public Object getInfoById(ParamsVo<UctUser> vo) {
        String infoId = vo.getInfoId();
        String cacheKey = "uctUser_" + infoId;
        if (Validator.isNull(infoId)) {
            return null;
        }
        MethodParam param = new MethodParam("ById", cacheKey, "", entityName);
        param.setInfoId(infoId);
        return this.uctUserDao.selectById(param);
    }

    @Override
    public Object execute(ParamsVo<UctUser> vo) {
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
    public Page getPageInfo(ParamsVo<UctUser> vo) {
        MethodParam param = setMethodParams(vo, 2);
        int pageSize = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageSize")), "10")).intValue();
        int pageIndex = Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageIndex")), "1")).intValue();
        param.setPageIndex(pageIndex);
        param.setPageSize(pageSize);
        Page page = this.uctUserDao.pageSelect(param);
        return page;
    }

    @Override
    public List<UctUser> getList(ParamsVo<UctUser> vo) {
        // Same type 2 base SQL as paging, without page index or size.
        MethodParam param = setMethodParams(vo, 2);
        return this.uctUserDao.select(param);
    }

    public long countInfo(ParamsVo<UctUser> vo) {
        // Type 1 switches the base SQL to the DAO's counting form.
        MethodParam param = setMethodParams(vo, 1);
        return this.uctUserDao.count(param);
    }

    private MethodParam setMethodParams(ParamsVo<UctUser> vo, int type) {
        String methodKey = Validator.getDefaultStr(vo.getMethodKey(), "ByProperty");
        StringBuilder sb = new StringBuilder(this.uctUserDao.getSql(type));
        MethodParam param = new MethodParam(methodKey, "", "", entityName);
        UctUser uctUser = vo.getObj();
        if (Validator.isNotNull(uctUser.getUserEname())) {
            sb.append(" and userEname = :userEname");
            param.setParams("userEname", uctUser.getUserEname());
        }
        if (Validator.isNotNull(uctUser.getUserCname())) {
            sb.append(" and userCname = :userCname");
            param.setParams("userCname", uctUser.getUserCname());
        }
        // The password is matched by plain equality, so the caller must supply it in the same form
        // as the stored value.
        if (Validator.isNotNull(uctUser.getUserPass())) {
            sb.append(" and userPass = :userPass");
            param.setParams("userPass", uctUser.getUserPass());
        }
        if (Validator.isNotNull(uctUser.getEmail())) {
            sb.append(" and email = :email");
            param.setParams("email", uctUser.getEmail());
        }
        if (Validator.isNotNull(uctUser.getMobile())) {
            sb.append(" and mobile = :mobile");
            param.setParams("mobile", uctUser.getMobile());
        }
        if (Validator.isNotNull(uctUser.getRegIp())) {
            sb.append(" and regIp = :regIp");
            param.setParams("regIp", uctUser.getRegIp());
        }
        // Each bound name above must stay identical to its :placeholder for the query to be filled
        // in.
        param.setSqlStr(sb.toString());
        return param;
    }

}
