/*
 * Renders the login pages and the GET admin pages of the passport console as named views. The
 * login routes copy the incoming redirect and client parameters into the model and pick the view
 * from configuration. The JWT route also passes on clientid, redirect_uri, response_type and
 * scope. The console routes add a title and the context path, and the save pages also load the
 * record named by sysId, with the system form adding its sync record. The error routes resolve a
 * message and show an error view.
 */
package com.norvevo.passport.controller;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.passport.common.PassportHelper;
import com.norvevo.passport.entity.BlackRoster;
import com.norvevo.passport.entity.OutwardSys;
import com.norvevo.passport.entity.SynInfo;
import com.norvevo.passport.manager.BlackRosterManager;
import com.norvevo.passport.manager.OutwardSysManager;
import com.norvevo.passport.manager.SynInfoManager;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class WelcomeAction {

	@Autowired
	private OutwardSysManager outwardSysManager;
	
	@Autowired
	private SynInfoManager synInfoManager;
	
	@Autowired
	private BlackRosterManager blackRosterManager;
	
	/**
	 * Builds the "login" view directly with the same parameters as gotoLogin, but without the
	 * isRandCode flag and without storing ctx in the session.
	 */
	@RequestMapping(value="/index")
	public ModelAndView index(HttpServletRequest request){
		String go = request.getParameter("go");
    	String cset = request.getParameter("cset");
    	String sys = request.getParameter("sys");
    	String _client = request.getParameter("_client");
		ModelAndView model=  new ModelAndView("login");
    	model.addObject("parameter_go",go);
    	model.addObject("parameter_cset", cset);
    	model.addObject("parameter_sys", sys);
    	model.addObject("parameter_client", _client);
    	model.addObject("parameter_reqSysCode", request.getParameter("reqSysCode"));
    	model.addObject("ctx", request.getContextPath());
		return model;
	}
	
	/**
	 * The view name comes from the "sso.loginPage" setting and falls back to "default_login";
	 * "isRandCode" falls back to "F" when "is_rand_code" is not configured.
	 */
	@RequestMapping(value={"/","/login.jsp","/passport/login.jsp","/login.html"},method=RequestMethod.GET)
    public String gotoLogin(HttpServletRequest request,Map<String,Object> data) {
    	String go = request.getParameter("go");
    	String cset = request.getParameter("cset");
    	String sys = request.getParameter("sys");
    	String _client = request.getParameter("_client");
    	data.put("parameter_go",go);
    	data.put("parameter_cset", cset);
    	data.put("parameter_sys", sys);
    	data.put("parameter_client", _client);
    	data.put("ctx", request.getContextPath());
    	data.put("parameter_reqSysCode", request.getParameter("reqSysCode"));
    	data.put("isRandCode", StrUtil.doNull(ConfigUtil.getInstance().findValueByKey("is_rand_code"),"F"));
    	// ctx is also kept in the session, so later pages can read it without it being put into
    	// their model.
    	request.getSession().setAttribute("ctx", request.getContextPath());
    	String toPage = StrUtil.doNull(ConfigUtil.getInstance().findValueByKey("sso.loginPage"),"default_login");
        return toPage;
    }
    
	/**
	 * Uses the same "sso.loginPage" key as gotoLogin, so when that key is set both routes render
	 * the same page; only the fallback, "login_jwt", differs.
	 */
	@RequestMapping(value={"/login_jwt.jsp","/passport/login_jwt.jsp","/login_jwt.html"},method=RequestMethod.GET)
    public String gotoJwtLogin(HttpServletRequest request,Map<String,Object> data) {
    	String go = request.getParameter("go");
    	String cset = request.getParameter("cset");
    	String sys = request.getParameter("sys");
    	String _client = request.getParameter("_client");
		// These OAuth-style parameters reach the page unchanged, as parameter_clientId,
		// parameter_redirect_uri, parameter_response_type and parameter_scope.
		String clientid = request.getParameter("clientid");
		String redirectUri = request.getParameter("redirect_uri");
		String responseType = request.getParameter("response_type");
		String scope = request.getParameter("scope");
    	data.put("parameter_go",go);
    	data.put("parameter_cset", cset);
    	data.put("parameter_sys", sys);
    	data.put("parameter_client", _client);
    	data.put("parameter_clientId", clientid);
		data.put("parameter_redirect_uri", redirectUri);
		data.put("parameter_response_type", responseType);
		data.put("parameter_scope", scope);
    	data.put("ctx", request.getContextPath());
    	data.put("isRandCode", StrUtil.doNull(ConfigUtil.getInstance().findValueByKey("is_rand_code"),"F"));
    	request.getSession().setAttribute("ctx", request.getContextPath());
    	String toPage = StrUtil.doNull(ConfigUtil.getInstance().findValueByKey("sso.loginPage"),"login_jwt");
        return toPage;
    }
    
    /**
     * Each console route adds the same title and ctx and returns a fixed view name under
     * /passport/.
     */
    @RequestMapping(value = "/passport/ssosys/console", method = RequestMethod.GET)
    public String console(HttpServletRequest request,
    		HttpServletResponse response,Map<String,Object> data) throws ServletException, IOException {
    	data.put("title", "统一登录系统管理控制台");
    	data.put("ctx", request.getContextPath());
        return "/passport/passport-console";
    }
    
    @RequestMapping(value = "/passport/ssosys/sys-list", method = RequestMethod.GET)
    public String sysList(HttpServletRequest request,
    		HttpServletResponse response,Map<String,Object> data) throws ServletException, IOException {
    	data.put("title", "统一登录系统管理控制台");
    	data.put("ctx", request.getContextPath());
        return "/passport/passport-sys-list";
    }
    
    /**
     * With a sysId, loads the system as "item" and the sync record found by its sysEname as
     * "item2", and sets isAdd to "false". Without one, it passes empty entities and an empty
     * isAdd, so the form starts blank.
     */
    @RequestMapping(value = "/passport/ssosys/sys-save", method = RequestMethod.GET)
    public String sysSave(HttpServletRequest request,
    		HttpServletResponse response,Map<String,Object> data) throws ServletException, IOException {
    	data.put("title", "统一登录系统管理控制台");
    	data.put("ctx", request.getContextPath());
    	String sysId = request.getParameter("sysId");
		if (Validator.isNotNull(sysId)) {
			ParamsVo vo = new ParamsVo();
			vo.setInfoId(sysId);
			OutwardSys item = (OutwardSys) outwardSysManager.getInfoById(vo);
			data.put("item", item);
			// The vo is reused, so infoId stays set while the sysEname parameter and the method
			// key pick the sync query.
			vo.setParams("sysEname", item.getSysEname());
			vo.setMethodKey("sysEnameQuery");
			ResultEntity result = (ResultEntity) synInfoManager.execute(vo);
			SynInfo synInfo = new SynInfo();
			// An entity other than a SynInfo ("F" or "K") means no sync record; the empty SynInfo is
			// kept in that case.
			if (result.getEntity() instanceof SynInfo) {
				synInfo = (SynInfo) result.getEntity();
			}
			data.put("item2", synInfo);
			data.put("isAdd", "false");
		}else{
			data.put("item", new OutwardSys());
			data.put("item2", new SynInfo());
			data.put("isAdd", "");
		}
        return "/passport/passport-sys-save";
    }
    
    @RequestMapping(value = "/passport/black/black-list", method = RequestMethod.GET)
    public String blackList(HttpServletRequest request,
    		HttpServletResponse response,Map<String,Object> data) throws ServletException, IOException {
    	data.put("title", "统一登录系统管理控制台");
    	data.put("ctx", request.getContextPath());
        return "/passport/passport-black-list";
    }
    
    /**
     * Follows the sysSave pattern for a black-roster entry: the id is still read from the "sysId"
     * parameter, and no second record is loaded.
     */
    @RequestMapping(value = "/passport/black/black-save", method = RequestMethod.GET)
	public String blackSave(HttpServletRequest request,
			HttpServletResponse response,Map<String,Object> data) throws ServletException, IOException {
		data.put("title", "统一登录系统管理控制台");
    	data.put("ctx", request.getContextPath());
    	String sysId = request.getParameter("sysId");
		if (Validator.isNotNull(sysId)) {
			ParamsVo vo = new ParamsVo();
			vo.setInfoId(sysId);
    		data.put("item", blackRosterManager.getInfoById(vo));
    		data.put("isAdd", "false");
		}else{
			data.put("item", new BlackRoster());
			data.put("isAdd", "");
		}
		return "/passport/passport-black-save";
	}
    
    @RequestMapping(value = "/passport/cache/cache-list", method = RequestMethod.GET)
    public String cacheList(HttpServletRequest request,
    		HttpServletResponse response,Map<String,Object> data) throws ServletException, IOException {
    	data.put("title", "统一登录系统管理控制台");
    	data.put("ctx", request.getContextPath());
        return "/passport/passport-cache-list";
    }
    
    @RequestMapping(value = "/passport/cache/cache-user-list", method = RequestMethod.GET)
    public String cacheUserList(HttpServletRequest request,
    		HttpServletResponse response,Map<String,Object> data) throws ServletException, IOException {
    	data.put("title", "统一登录系统管理控制台");
    	data.put("ctx", request.getContextPath());
        return "/passport/passport-cache-user-list";
    }
    
    /**
     * Mapped under /logger/sign, but renders the "/passport/sys-list" view.
     */
    @RequestMapping(value = "/logger/sign/sign-list", method = RequestMethod.GET)
    public String signList(HttpServletRequest request,
    		HttpServletResponse response,Map<String,Object> data) throws ServletException, IOException {
    	data.put("title", "统一登录系统管理控制台");
    	data.put("ctx", request.getContextPath());
        return "/passport/sys-list";
    }
    
    @RequestMapping(value = "/error",method = RequestMethod.GET)
    public String error(HttpServletRequest request,Map<String,Object> data){
    	data.put("ctx", request.getContextPath());
    	data.put("errors", "对不起,您没有访问权限");
    	return "/error/error";
    }
    
    /**
     * Maps the Errorcode parameter to a message key. "errorCode-00000001" maps to invalid-001 and
     * "errorCode-00000002" to invalid-002. Anything else, including a missing code, maps to
     * invalid-003. The messages take no arguments and default to "".
     */
    @RequestMapping(value = "/errorPage",method = RequestMethod.GET)
    public String toPage(HttpServletRequest request,Map<String,Object> data){
    	String error = request.getParameter("Errorcode");
    	String[] params = new String[] {};
    	if("errorCode-00000001".equals(error))
    		error = this.getMessage(request, "invalid-001", params, "");
    	else if("errorCode-00000002".equals(error))
    		error = this.getMessage(request, "invalid-002", params, "");
    	else
    		error = this.getMessage(request, "invalid-003", params, "");
    	data.put("ctx", request.getContextPath());
    	data.put("Errorcode",error);
    	return "/error/invalid";
    }
    
    /**
     * Delegates to PassportHelper, which resolves the message key for this request.
     */
    private String getMessage(HttpServletRequest request,String msgKey,String[] params,String defaultMessage){
    	 return PassportHelper.getInstance().getMessage(request, msgKey, params, defaultMessage);
    }
}
