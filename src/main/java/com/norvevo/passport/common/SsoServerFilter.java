/*
 * Servlet filter that decides, for each request, whether to pass it down the chain, redirect it to
 * a login page, hand a token ticket to an outside system's callback URL, or send an already
 * logged-in user on to the jump page. Configuration values are copied from ConfigUtil into
 * instance fields by initValue, shared by every request this instance handles, and reloaded during
 * doFilter when the file changes. doFilter passes static files and monitoring paths first, then
 * handles a tokenId parameter through outwardSys, then looks up the cookie token. Paths accepted
 * by actPathGoto run through gotoPage, which may wrap the request and response in security
 * wrappers. clientSign produces the SHA-1 digest compared with the _client and ptlang parameters.
 */
package com.norvevo.passport.common;

import com.norvevo.database.constant.Validator;
import com.norvevo.license.filter.AbstractFilter;
import com.norvevo.passport.entity.Token;
import com.norvevo.security.util.SecurityHttpServletRequest;
import com.norvevo.security.util.SecurityHttpServletResponse;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.ToolsUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 *  Comment: 
 *  统一身份认证过滤器
 *  </pre>
 */
public class SsoServerFilter extends AbstractFilter {

    private Logger log = LoggerFactory.getLogger(SsoServerFilter.class);
    
    /**
     * Extensions are compared after lowercasing, so a request for "/img/a.PNG" yields "png" and
     * passes without any login check.
     */
    private static final String SUFFIX="js,css,png,jpg,gif,bmp,swf,fla,ico";
    private static final List<String> SUFFIXES=Arrays.asList(SUFFIX.split(","));

    /**
     * Name of the cookie that outwardSys writes with the incoming tokenId as its value.
     */
    private String     COOKIENAME="";
    private String     login_url="";
    //管理控制台用户
    private String consoleUser="";
    private String     white_url="";
    private String     jumpUrl="";
    private boolean  isOpenSecurityFilter=false;
    private String rpc_service_url="";
    
    //统一URL映射白名单放在特定的文件中
    private Map<String,String> unLockMap=new HashMap<>();
    //ns路径设定，可以白名单处理映射，可以为/* 结束
    private Map<String, ArrayList<String>> whiteMap = new HashMap<>();
    
    private List<String> whiteJK=new ArrayList<String>(){{
    	add("/health");
    	add("/info");
    	add("/auditevents");
    	add("/metrics");
    	add("/logfile");
    	add("/loggers");
    	add("/jolokia");
    	add("/flyway");
    	add("/liquibase");
    	add("/dump");
    	add("/heapdump");
    	add("/auditevents");
    	add("/env");
    	add("/turbine");
    	add("/trace");
    	add("/hystrix");
    	add("/api");
    	add("/refresh");
    	add("/offline");
    	add("/online");
    	add("/refresh");
    }};
    
    
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    	initLincense();
    	//静态资源放开
    	unLockMap.put("/login.jsp", "");
    	unLockMap.put("/login_jwt.jsp", "");
    	unLockMap.put("/login.html", "");
    	unLockMap.put("/login_jwt.html", "");
    	//XML响应服务接口池放开
    	unLockMap.put("/passport/service", "");
    	unLockMap.put("/passport/outside", "");
    	initValue();
		// A failure while loading the conversion model is only logged, so the filter still starts
		// without a model.
		try {
				// 读取配置文件
				String xmlStr = ConversionModelFactory.getInstance().readModelXMl();
				if (Validator.isNotNull(xmlStr)) {
					SsoConversionModel model = JaxbUtil.xmlToBean(xmlStr, SsoConversionModel.class);
					ConversionModelFactory.getInstance().setModel(model);
				}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("加载转换模型配置失败");
		}
    }
    
    // 初始化数据
  	private void initValue() {
  		COOKIENAME = ConfigUtil.getInstance().getValueByKey("cookieName");
  		login_url = ConfigUtil.getInstance().findValueByKey("login.url");
  		white_url = ConfigUtil.getInstance().findValueByKey("white.url");
  		jumpUrl = ConfigUtil.getInstance().findValueByKey("jump.url");
  		rpc_service_url = ConfigUtil.getInstance().findValueByKey("rpc_service_url");
  		// A missing switch defaults to "false", and parseBoolean yields true only for "true" in
  		// any case.
  		String isFilter=StrUtil.doNull(ConfigUtil.getInstance().findValueByKey("is_open_security_filter"),"false");
  		isOpenSecurityFilter=Boolean.parseBoolean(isFilter);
  		// Comma-separated list that doFilter splits and compares with the decrypted user name of
  		// the token.
  		consoleUser=ConfigUtil.getInstance().findValueByKey("uct_supper_user");
  	}

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        HttpServletRequest req = (HttpServletRequest) servletRequest;
        HttpServletResponse resp = (HttpServletResponse) servletResponse;
        // No-cache headers are set before any check, so every response passing through this filter
        // carries them, static files included.
        resp.setCharacterEncoding("UTF-8");
        resp.setDateHeader("expires", 0);
        resp.setHeader("Cache-Control", "no-cache");
        resp.setHeader("pragma", "no-cache");
        // 判断是外部系统传过来的标识 需要的参数值
        String sysEname = req.getParameter("sys");
        String setCookieUrl = req.getParameter("cset");
        String goUrl = req.getParameter("go");
        String clientId = req.getParameter("_client");
        String ptlang = req.getParameter("ptlang");
        String uri = req.getRequestURI();
        String servletPath=req.getServletPath();
        String suffix=PassportHelper.getInstance().parseUrlSuffix(uri);
        suffix=suffix.toLowerCase();
        if(StrUtil.isNotNull(suffix)&&SUFFIXES.contains(suffix)) {
        	filterChain.doFilter(servletRequest, servletResponse);
            return;
        }
        //监控检查处理
        if (jkWhite(servletPath)) {
			filterChain.doFilter(servletRequest, servletResponse);
			return;
		}
        String tokenCookie = PassportHelper.getInstance().getTokenId(req);
        // 配置文件更新或白名单为空时重新加载配置
        if(ConfigUtil.getInstance().checkFileUpdate("") || StrUtil.isNull(white_url)) {
        	initValue();
        } 
        
        String pkt = req.getParameter("tokenId");
        // 定义外部访问SSO系统的方式
        boolean isOutwardSys = !ToolsUtil.isNull(sysEname) && !ToolsUtil.isNull(setCookieUrl) && !ToolsUtil.isNull(goUrl) && !ToolsUtil.isNull(clientId) ;
        
        // tokenId系统跳转是需要重新认证
        if ((!StrUtil.isNull(pkt))&&(!"undefined".equalsIgnoreCase(pkt))) {
			if (!outwardSys(goUrl, pkt, setCookieUrl, ptlang, req, resp)) {
				return;
			}
		}
        // The token id was read from the request before outwardSys ran, so cookies added there are
        // not seen here.
        Token token = PassPortConst.getToken(tokenCookie);
        req.getSession().setAttribute("ctx", req.getContextPath());
        String gtype=req.getHeader("gateway-type");
        // 判断是否有用户
        if (ToolsUtil.isEmpty(token)) {
        	clearCookie(req, resp, "/");
           if(actPathGoto(req)) {
        	   gotoPage(req, resp, filterChain);
        	   return;
           }
        }else{
        	// 票据只发往sys_domain内的cset，且_client签名与登录时的校验相同
        	if(isOutwardSys && clientId.equals(clientSign(sysEname, setCookieUrl, goUrl)) && PassportHelper.getInstance().isSysDomainUrl(setCookieUrl)) {
        		req.setAttribute("tokenId", token.getTokenId());
                String ucsso = token.getUserId();
                resp.sendRedirect(setCookieUrl + "?ticket=" + token.getTokenId() + "&go=" + goUrl + "&ucsso=" + ucsso);
                return;
        	}
        	//已经登录
      	  String desEname=token.getUserEname();
      	  // An empty user name skips this block and falls through to the login redirect below.
      	  if(StrUtil.isNull(desEname)) {
      		  //没有tocken 需要普通处理，不能走重定向
      	  }else {
      		//pad项目走拦截，不需要重定向
        	 req.setAttribute("ctx", req.getContextPath());
      		
      		if(uri.indexOf("/passport/login/tsk-index")>-1||actPathGoto(req)) {
             	 gotoPage(req, resp, filterChain);
            	return;
             }
      		desEname=DesUtils.getInstance().decrypt(desEname);
      		// 非管理控制台用户不能访问管理控制台
      		if (Arrays.asList(consoleUser.split(",")).contains(desEname) && (!"/".equals(servletPath)) && (servletPath.indexOf("/login.") <= -1)) {
                gotoPage(req, resp, filterChain);
                return;
            }
        	 // Without a gateway-type header the browser is redirected to the context path plus
        	 // jumpUrl; with the header the request is forwarded server-side, where jumpUrl is
        	 // resolved within the context.
        	 if(StrUtil.isNull(gtype)) {
        		 resp.sendRedirect(req.getContextPath()+jumpUrl);
        	}else {//pad重定向会引发生命周期问题，需要特殊处理
        		req.getRequestDispatcher(jumpUrl).forward(req, resp);
        	}
        	 return;
      	  }
        }
        // secret_key_type "rsa" in any case selects the JWT login page; the original query string
        // is kept, e.g. "?a=1" becomes login_url + "/login_jwt.html?a=1".
        String secret_key_type = ConfigUtil.getInstance().findValueByKey("secret_key_type");
        String queryStr=StrUtil.isNull(req.getQueryString())?"":"?"+req.getQueryString();
        if ("rsa".equalsIgnoreCase(secret_key_type)) {
            resp.sendRedirect(login_url + "/login_jwt.html"+queryStr);
        } else {
            resp.sendRedirect(login_url + "/login.html"+queryStr);
        }
}
    
    /**
     * The switch is read from ConfigUtil on each call rather than from the cached
     * isOpenSecurityFilter field.
     */
    private void gotoPage(HttpServletRequest request,HttpServletResponse response,FilterChain filterChain) throws IOException, ServletException {
    	//服务端过滤处理
    	if ("true".equalsIgnoreCase(ConfigUtil.getInstance().findValueByKey("is_open_security_filter"))) {
    		filterChain.doFilter(
  				  new SecurityHttpServletRequest(request), 
  				  new SecurityHttpServletResponse(response));
		} else {
			filterChain.doFilter(request, response);
		}
	}
    /**
     * FALUSE继续 TRUE end
     * @param request
     * @return
     */
	private boolean actPathGoto(HttpServletRequest request) {
		 // Three checks run in order, and the first hit returns true: prefix match on unLockMap
		 // keys, exact match on the comma-separated white_url, then the XML whitelist in
		 // unlockPath.
		 String servletPath=request.getServletPath();
        //静态活动白名单排除
        for (Iterator<String> it = unLockMap.keySet().iterator(); it.hasNext();) {
            String url = it.next();
            if(servletPath.startsWith(url)) {
            	return true;
            }
        }
        List<String> whites = Arrays.asList(white_url.split(","));
        // 静态活动白名单排除
        if(whites.contains(servletPath)){
        	return true;
        }
        //外部系统路径
        if(unlockPath(servletPath)) {
        	return true;
        }
		return false;
	}

	
	/**
	 * The _client (or ptlang) signature: SHA-1 of rpc_service_url, the system (or token), cset, go
	 * and "apache", sorted.
	 */
    private String clientSign(String sys, String setCookieUrl, String goUrl) {
        // Sorting fixes the order before hashing, so the digest depends only on the five strings
        // as a set, not on which parameter held which value.
        List<String> lst = new ArrayList<String>(Arrays.asList(rpc_service_url, sys, setCookieUrl, goUrl, "apache"));
        Collections.sort(lst);
        return PassportHelper.getInstance().SHA1(lst);
    }

	/**
	 * 对外部系统消息处理
	 * @return
	 */
    private boolean outwardSys(String goUrl, String pkt, String setCookieUrl, String ptlang, HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
        // An unknown token sends the user to goUrl when it lies in the system domain, otherwise to
        // login_url; false tells doFilter to stop.
        Token token = PassPortConst.getToken(pkt);
        if (ToolsUtil.isEmpty(token)) {
            resp.sendRedirect(PassportHelper.getInstance().isSysDomainUrl(goUrl) ? goUrl : login_url);
            return false;
        }
        DesUtils.getInstance().decrypt(token.getUserEname());
        // When go is present, ptlang must equal the digest of the token id, cset and go; on a
        // mismatch nothing is set and true lets doFilter continue.
        if ((!ToolsUtil.isNull(pkt)) && (!ToolsUtil.isNull(goUrl))) {
            String ptlangSha1 = clientSign(pkt, setCookieUrl, goUrl);

            log.debug("rpc_url msg:[{}]", rpc_service_url);
            log.debug("setCookieUrl msg:[{}]", setCookieUrl);
            log.debug("goUrl msg:[{}]", goUrl);
            log.debug("ptlangSha1=" + ptlangSha1 + "; ptlang=" + ptlang);

            if (ptlangSha1.equals(ptlang) && PassportHelper.getInstance().isSysDomainUrl(setCookieUrl)) {
                // 签名一致说明参数未被篡改，回调页面在sys_domain内时可以跳转
                Cookie ticket = new Cookie(COOKIENAME, pkt);
                ticket.setPath("/");
                // A max age of -1 makes these session cookies, which are dropped when the browser
                // closes.
                ticket.setMaxAge(-1);
                resp.addCookie(ticket);
                Cookie ucss = new Cookie("_uc.sso", token.getUserId());
                ucss.setPath("/");
                ucss.setMaxAge(-1);
                resp.addCookie(ucss);
                req.setAttribute("tokenId", token.getTokenId());
                // Unlike the ticket hand-off in doFilter, "/cset" is appended to the callback URL
                // here.
                resp.sendRedirect(setCookieUrl + "/cset?ticket=" + token.getTokenId() + "&go=" + goUrl + "&ucsso=" + token.getUserId());
                return false;
            }
        } else {
            // 协议不规范，但是存在pkt可以当做是系统自己访问自己的情况来处理
            Cookie ticket = new Cookie(COOKIENAME, pkt);
            ticket.setPath("/");
            ticket.setMaxAge(-1);
            resp.addCookie(ticket);
            Cookie ucss = new Cookie("_uc.sso", token.getUserId());
            ucss.setPath("/");
            ucss.setMaxAge(-1);
            resp.addCookie(ucss);
            req.setAttribute("tokenId", token.getTokenId());
        }
		return true;
    }

    /**
     * 单点登录鉴权拦截器，
     * TRUE表示放开，FALSE走拦截器其他判断
     * 由于外部系统可能会配置错误，所以需要走单独的逻辑，结束并匹配成功的规则：精准匹配完全相同结束，含有*的URL完全匹配*之前的字符结束
     * @param path  外部系统传递过来的
     * @return
     */
    private boolean unlockPath(String path) {
    	XmlWhiteUtils.getInstance().deWhiteXml(whiteMap, "sso");
        //1、直接放行的路径，规则为完全匹配 
        ArrayList<String> whiteUrl=whiteMap.get("whiteUrl");
        //2、能扩		展的路径,规则为前多少字符相同，具体是哪些字符相同，可以根据规则减去相关字符，例如：*，字符后面的字符去掉什么都不一样
        ArrayList<String> whiteParadigm=whiteMap.get("whiteParadigm");
        //3、特殊的路径
        whiteParadigm.add("/passport/service/*");
        int wp=whiteParadigm.size();
        // Paths of one character or fewer, such as "/", never match.
        if(path.length()>1) {
        	// 1、直接放行的路径，规则为完全匹配
        	if(whiteUrl.contains(path)) {
        		return true;
        	}
        	//2、能扩		展的路径,规则为前多少字符相同
        	for (int i = 0; i < wp; i++) {
        		if(whiteParadigm.get(i).contains("*")) {
        			String wdir=whiteParadigm.get(i).replace("*", "");
        			int s=path.indexOf(wdir);
        			if(s==0) {
        				return true;
        			}
        		}else if(!"".equals(whiteParadigm.get(i))){
        			int s=path.indexOf(whiteParadigm.get(i));
        			if(s==0) {
        				return true;
        			}
        		} 
			}
        }
         
    	return false;
    }
    
    

    @Override
    public void destroy() {

    }
    
    private boolean jkWhite(String servletPath) {
		// Works on the static list held by PassportHelper, adding three prefixes to it when
		// missing, so the additions are visible to all its users; matching is by prefix, so
		// "/health" also matches "/healthz".
		List<String> whiteJK = PassportHelper.whiteJK;
		if (!whiteJK.contains("/passport/login/sendSmsCode")) {
			whiteJK.add("/passport/login/sendSmsCode");//没有登录就要发送短信验证码
		}
		if (!whiteJK.contains("/passport/outside/")) {
			whiteJK.add("/passport/outside/");
		}
		if (!whiteJK.contains("/rpc/service/")) {
			whiteJK.add("/rpc/service/");
		}
		for (int i = 0; i < whiteJK.size(); i++) {
			String wurl = whiteJK.get(i);
			if (servletPath.startsWith(wurl)) {
				return true;
			}
		}
    	return false;
    }
    //清空cookie
    private void clearCookie(HttpServletRequest request,HttpServletResponse response,String path) {
    	Cookie[] cookies = request.getCookies();

        try {
            if (null != cookies && cookies.length > 0) {
                for (int i = 0; i < cookies.length; i++) {
                    // Each incoming cookie is answered with a same-named cookie with null value
                    // and max age 0 at the given path, which tells the browser to delete it.
                    Cookie cookie = new Cookie(cookies[i].getName(), null);
                    cookie.setMaxAge(0);
                    cookie.setPath("/");
                    cookie.setPath(path);
                    response.addCookie(cookie);
                }
            }
        } catch (Exception ex) {
            // Failures are logged and not rethrown, so the caller still carries on to its
            // whitelist check or login redirect.
            log.error("清空Cookies发生异常!" + ex.getMessage());
        }
    }
}
