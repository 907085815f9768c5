/*
 * Lets a caller page through and remove entries of two cache spaces: loginErrToken, for
 * login-error records, and loginToken, for logged-in users' tokens. Each handler first asks
 * JedisSsoUtil whether Redis is the cache. If it is, the handler reads the space's key list from
 * Redis and fetches or deletes entries by key; otherwise it uses the CacheManager that CacheHelper
 * returns for that space. Both list handlers page the key list in memory and return a total/rows
 * map. The delete handlers remove the entry and, under Redis, its id from the space list. The user
 * handlers refuse to remove the caller's own token.
 */
package com.norvevo.passport.controller;

import com.norvevo.action.PlatFromAction;
import com.norvevo.api.manager.BaseManager;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.cache.service.CacheManager;
import com.norvevo.cache.service.impl.redis.JedisSsoUtil;
import com.norvevo.cache.util.Validator;
import com.norvevo.passport.common.PassportHelper;
import com.norvevo.passport.entity.BlackRoster;
import com.norvevo.passport.service.CacheHelper;
import com.norvevo.tools.NumberUtils;
import com.norvevo.tools.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@SuppressWarnings("ALL")
@Controller
@RequestMapping("/passport/cache/")
public class CacheAction extends PlatFromAction<BlackRoster> {
	/**
	 * cache管理接口
	 */
	private CacheManager cacheManager = CacheHelper.getInstance().getCache("loginErrToken");
	private CacheManager userCacheManager = CacheHelper.getInstance().getCache("loginToken");
	
	
	
	/**
	 * Resolves to /passport/passport-cache-list because getPrefix() returns a constant.
	 */
	private final String CACHE_LIST=getPrefix()+"cache-list";
	private final String CACHE_USER_LIST=getPrefix()+"cache-user-list";

	/**
	 * 分页获取登录错误缓存数据
	 *      @param request  
	 *      @param page 分页参数
	 *      @param rows 分页参数
	 */
	@RequestMapping("list!data.action")
	@ResponseBody
	public Object list(HttpServletRequest request,String page, String rows) {
		int count=0;
		Map<String, Object> mapData = new HashMap<String, Object>();
		List<Object> rowList = new ArrayList<Object>();
		// Missing or unparseable values fall back to page 1 and 15 rows.
		int pageInt = NumberUtils.getInt(page, 1);
		int rowsInt = NumberUtils.getInt(rows, 15);
		List<String> keys= null;
		if(JedisSsoUtil.getInstance().isRedisCache()){
			keys=JedisSsoUtil.getInstance().getListForSpaceKey("loginErrToken", 0, 0);
		}else{
			keys=cacheManager.getAllKeys();
		}
			
		if(!Validator.isEmpty(keys)){
			// count is fixed here from the key list, so total still includes entries that the loop
			// below finds missing.
			count=keys.size();
		}
		if(count>0){
			int pageCount=0;
			// Rounds up: with count 31 and rows 15, 31 % 15 is 1, so pageCount is 3.
			if (count % rowsInt == 0) { // 刚刚够或不够最后一页
				pageCount = count / rowsInt;
			} else { // 有多余
				pageCount = (count / rowsInt) + 1;
			}
			
			// 当参数页数大于最大页时
			if (pageInt > pageCount){
				// A page past the end shows the last page. For example, page 5 of 3 becomes 3,
				// startIndex is 30, and the loop yields the single key at index 30.
				pageInt = pageCount;
			}
			int startIndex = (pageInt - 1) * rowsInt;
			// The pageInt > 0 guard stops the loop when page is 0 or negative, where startIndex
			// would be negative. Such requests get an empty rows list.
			for (int i = startIndex; (i < count) && (i < (pageInt * rowsInt)) && (pageInt > 0);i++) {
				String key=keys.get(i);
				Object obj=null;
				if(JedisSsoUtil.getInstance().isRedisCache()){
					obj=JedisSsoUtil.getInstance().getCacheObjectByKey(key);
					if(obj==null){
						// A key whose object is gone is dropped from the Redis space list, so
						// later listings skip it.
						JedisSsoUtil.getInstance().delListInfo("loginErrToken", key);
					}
				}else{
					obj=cacheManager.getCacheCloneByKey(key);
				}
				if(null!=obj){
					rowList.add(obj);
				}
			}
		}
		mapData.put("total", count);
		mapData.put("rows", rowList);
		return mapData;
	}
	
	@RequestMapping("list!userdata.action")
	@ResponseBody
	public Object userlist(HttpServletRequest request, HttpServletResponse response,String page, String rows) {
		int count=0;
		Map<String, Object> mapData = new HashMap<String, Object>();
		List<Object> rowList = new ArrayList<Object>();
		int pageInt = NumberUtils.getInt(page, 1);
		int rowsInt = NumberUtils.getInt(rows, 15);
		List<String> keys= null;
		if(JedisSsoUtil.getInstance().isRedisCache()){
			keys=JedisSsoUtil.getInstance().getListForSpaceKey("loginToken", 0, 0);
		}else{
			keys=userCacheManager.getAllKeys();
		}
			
		if(!Validator.isEmpty(keys)){
			count=keys.size();
		}
		if(count>0){
			int pageCount=0;
			if (count % rowsInt == 0) { // 刚刚够或不够最后一页
				pageCount = count / rowsInt;
			} else { // 有多余
				pageCount = (count / rowsInt) + 1;
			}
			
			// 当参数页数大于最大页时
			if (pageInt > pageCount){
				pageInt = pageCount;
			}
			int startIndex = (pageInt - 1) * rowsInt;
			for (int i = startIndex; (i < count) && (i < (pageInt * rowsInt)) && (pageInt > 0);i++) {
				String key=keys.get(i);
				Object obj=null;
				if(JedisSsoUtil.getInstance().isRedisCache()){
					obj=JedisSsoUtil.getInstance().getCacheObjectByKey(key);
					if(obj==null){
						JedisSsoUtil.getInstance().delListInfo("loginToken", key);
					}
				}else{
					obj=userCacheManager.getCacheCloneByKey(key);
				}
				if(null!=obj){
					rowList.add(obj);
				}
			}
		}
		mapData.put("total", count);
		mapData.put("rows", rowList);
		return mapData;
	}

	@RequestMapping("del.action")
	@ResponseBody
	public ResultMsg delete(HttpServletRequest request, String id){
		ResultMsg rmsg=new ResultMsg("F", "操作失败,请重试!");
		try{
			if (StrUtil.isNotNull(id)) {
				boolean flag=false;
				if(JedisSsoUtil.getInstance().isRedisCache()){
					// Under Redis the object key is the space name, an underscore and the id,
					// while the space list entry is the bare id, so both are removed. Only the
					// object removal decides the flag.
					flag=JedisSsoUtil.getInstance().removeCacheObject("loginErrToken_"+id);
					JedisSsoUtil.getInstance().delListInfo("loginErrToken", id);
				}else{
					flag=cacheManager.removeCacheObject(id);
				}
				if(flag){
					rmsg.setFlag("T");
					rmsg.setMsg("删除成功");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return rmsg;
	}
	
	@RequestMapping("del-user.action")
	@ResponseBody
	public ResultMsg deleteUser(HttpServletRequest request, String id){
		ResultMsg rmsg=new ResultMsg("F", "操作失败,请重试!");
		try{
			if (StrUtil.isNotNull(id)) {
				// The caller's own token id comes from the login cookie, with the zuultokenid
				// header passed as the alternative source.
				String tokenCookie=StrUtil.doNull(PassportHelper.getInstance().getCurrCookie(request), request.getHeader("zuultokenid"));
				// Refuses with flag H when the id is the caller's own token, so a caller cannot
				// remove their own session here.
				if(id.equals(tokenCookie)){
					rmsg.setFlag("H");
					rmsg.setMsg("不能将自己踢出");
				}else{
					boolean flag=false;
					if(JedisSsoUtil.getInstance().isRedisCache()){
						flag=JedisSsoUtil.getInstance().removeCacheObject("loginToken_"+id);
						JedisSsoUtil.getInstance().delListInfo("loginToken", id);
					}else{
						flag=userCacheManager.removeCacheObject(id);
					}
					if(flag){
						rmsg.setFlag("T");
						rmsg.setMsg("删除成功");
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return rmsg;
	}

	/**
	 * 踢出除当前用户外的所有登录用户
	 */
	@RequestMapping("del-user-all.action")
	@ResponseBody
	public ResultMsg deleteUserAll(HttpServletRequest request){
		ResultMsg rmsg=new ResultMsg("F", "操作失败,请重试!");
		try{
			String tokenCookie=StrUtil.doNull(PassportHelper.getInstance().getCurrCookie(request), request.getHeader("zuultokenid"));
			// The caller's entry is taken out of the key list before the loop: under Redis as
			// loginToken_ plus the token, otherwise as the bare token.
			String myCacheKey="loginToken_" + tokenCookie;
			
			List<String> keys= null;
			if(JedisSsoUtil.getInstance().isRedisCache()){
				keys=JedisSsoUtil.getInstance().getListForSpaceKey("loginToken", 0, 0);
			}else{
				keys=userCacheManager.getAllKeys();
			}
			// flag is overwritten on each pass, so the reply reports the outcome of the last
			// removal. With no other keys it stays false and the reply is F.
			boolean flag=false;
			if(!Validator.isEmpty(keys)){
				// List.remove(Object) drops the first matching entry. Doing it before count is
				// read keeps the loop from touching the caller's session.
				keys.remove(JedisSsoUtil.getInstance().isRedisCache() ? myCacheKey : tokenCookie);
				int count = keys.size();
				for(int i=0;i<count;i++){
					String key=keys.get(i);
					if(JedisSsoUtil.getInstance().isRedisCache()){
						flag=JedisSsoUtil.getInstance().removeCacheObject(key);
						JedisSsoUtil.getInstance().delListInfo("loginToken", key);
					}else{
						flag=userCacheManager.removeCacheObject(key);
					}
				}
			}
			if(flag){
				rmsg.setFlag("T");
				rmsg.setMsg("删除成功");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return rmsg;
	}

	 /***********************************************************************
	  *@向页面跳转控制
	  **********************************************************************/
	@RequestMapping("cache-list.action")
	public ModelAndView cachelist(HttpServletRequest request) {

		ModelAndView view = new ModelAndView(CACHE_LIST);

		return view;
	}
	
	@RequestMapping("cache-user-list.action")
	public ModelAndView cacheuserlist(HttpServletRequest request) {

		ModelAndView view = new ModelAndView(CACHE_USER_LIST);

		return view;
	}

	@Override
	protected String getPrefix() {
		// Shared by CACHE_LIST and CACHE_USER_LIST, which are built from it during construction.
		return "/passport/passport-";
	}

	@Override
	protected BaseManager<BlackRoster> getBaseManager() {
		// Returns null; the handlers here work on the caches directly.
		return null;
	}

	@Override
	protected Object data(HttpServletRequest request, String page, String rows) {
		return null;
	}
}
