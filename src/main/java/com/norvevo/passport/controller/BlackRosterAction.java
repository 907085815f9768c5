/*
 * Serves the blacklist pages and JSON endpoints. Two handlers return the view names for the list
 * and form pages. edit loads one record into the form with isAdd set to false, and the JSON
 * handlers page, save and delete records through the injected BlackRosterManager. Before choosing
 * edit or insert by the isAdd flag, save stamps each record with the decrypted user name from the
 * caller's login token and with the current time. Deleting a record also calls
 * PassPortConst.detLonErrToken with the caller's address and the userEname parameter.
 */
package com.norvevo.passport.controller;

import com.norvevo.action.PlatFromAction;
import com.norvevo.api.manager.BaseManager;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.database.constant.Validator;
import com.norvevo.database.model.Page;
import com.norvevo.passport.common.DesUtils;
import com.norvevo.passport.common.PassPortConst;
import com.norvevo.passport.common.PassportHelper;
import com.norvevo.passport.entity.BlackRoster;
import com.norvevo.passport.entity.Token;
import com.norvevo.passport.manager.BlackRosterManager;
import com.norvevo.tools.StrUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 黑名单Action类
 */
@SuppressWarnings("rawtypes")
@Controller
@RequestMapping("/passport/black/")
public class BlackRosterAction extends PlatFromAction<BlackRoster>{
	/**
	 * Built during construction by calling getPrefix(), which returns a constant, so this is
	 * /passport/passport-black-list. BLACK_SAVE likewise resolves to
	 * /passport/passport-black-save.
	 */
	private final String BLACK_LIST = getPrefix() + "black-list";
	private final String BLACK_SAVE = getPrefix() + "black-save";
	/**
	 * 注入黑名单管理接口
	 */
	@Autowired
	private BlackRosterManager blackRosterManager;
	
	@RequestMapping("black-list.action")
	public ModelAndView initList(HttpServletRequest request) {

		ModelAndView view = new ModelAndView(BLACK_LIST);

		return view;
	}
	
	@RequestMapping("black-save.action")
	public ModelAndView save(HttpServletRequest request) {

		ModelAndView view = new ModelAndView(BLACK_SAVE);

		return view;
	}
	@RequestMapping("edit.action")
	public ModelAndView edit(HttpServletRequest request, String sysId) {
		ParamsVo vo = new ParamsVo();
		vo.setInfoId(sysId);

		ModelAndView view = new ModelAndView(BLACK_SAVE);

		view.addObject("item", blackRosterManager.getInfoById(vo));
		// The form posts this back as isAdd, which makes save.action take the editInfo branch
		// instead of saveInfo.
		view.addObject("isAdd", "false");
		return view;
	}
	
	@RequestMapping("del.action")
	@ResponseBody
	public ResultMsg delete(HttpServletRequest request, String sysId){
		// Stays F when sysId is blank or when any exception is caught below. Only the two branches
		// inside the check change it.
		ResultMsg rmsg=new ResultMsg("F", "操作失败,请重试!");
		try{
			String remoteIp=request.getRemoteAddr();
			String userEname=request.getParameter("userEname");
			if (StrUtil.isNotNull(sysId)) {
				ParamsVo auVo = new ParamsVo();
				BlackRoster au=new BlackRoster();
				au.setBrId(sysId);
				auVo.setObj(au);
				// Queries by brId first, so a record that does not exist gives flag H instead of a
				// delete that reports success.
				List currRoster=blackRosterManager.getList(auVo);
				if(Validator.isEmpty(currRoster)){
					rmsg.setFlag("H");
					rmsg.setMsg("当前IP不存在");
				}else{
					ParamsVo asVo = new ParamsVo();
					asVo.setInfoId(sysId);
					blackRosterManager.deleteInfo(asVo);
					// Runs only after the record has been removed. It is called with the
					// requester's remote address and the userEname request parameter.
					PassPortConst.detLonErrToken(remoteIp,userEname);
					rmsg.setFlag("T");
					rmsg.setMsg("删除成功");
				}
			}
			}catch(Exception e){
				e.printStackTrace();
			}
			
		return rmsg;
	}
	@Override
	@SuppressWarnings("unchecked")
	@RequestMapping(value = "save.action", method = RequestMethod.POST)
	@ResponseBody
	public ResultMsg save(HttpServletRequest request, HttpServletResponse response, BlackRoster blackRoster) {
		ResultMsg rmsg=new ResultMsg("T", "操作成功!");
		// A missing isAdd counts as "true". Any value other than "false" reaches saveInfo, but
		// only "false" and "true" can mark the result as failed, so for example isAdd=yes reports
		// T whatever saveInfo returns.
		String isAdd = this.getDefaultStr(request.getParameter("isAdd"), "true");
		ParamsVo<BlackRoster> vo = new ParamsVo<BlackRoster>();

		String cookieValue = PassportHelper.getInstance().getCurrCookie(request);
		// The token is looked up by the login cookie value. Its user name is held encrypted and is
		// decrypted before being written to the record, with null stored as an empty string.
		Token token = PassPortConst.getToken(cookieValue);
		String currEname = DesUtils.getInstance().decrypt(token.getUserEname());
		blackRoster.setUserEname(Validator.isNull(currEname) ? "" : currEname);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nowDate = sdf.format(new Date());
		blackRoster.setBrCreatetime(nowDate);
		vo.setObj(blackRoster);
		String id ="";
		boolean mark = false;
		if("false".equals(isAdd)){
			mark = blackRosterManager.editInfo(vo);
		}else{
			id = blackRosterManager.saveInfo(vo);
		}
		
		// Failure means editInfo returned false, or saveInfo returned an empty id. For example,
		// isAdd=false with mark=false gives flag F and the failure message.
		boolean editFailed = "false".equals(isAdd) && !mark ;
		boolean addFailed = "true".equals(isAdd) && isNull(id); 
		if(editFailed ||  addFailed ){
			rmsg.setFlag("F");
			rmsg.setMsg("操作失败！");
		}
		
		return rmsg;
	}

	/**
	 * 按分页方式获取黑名单数据
	 *   @param request   请求对象
	 *   @param page      分页参数
	 *   @param rows      分页控制参数
	 */
	@RequestMapping("list!data.action")
	@ResponseBody
	public Object list(HttpServletRequest request,String page, String rows) {
			ParamsVo<BlackRoster> vo = new ParamsVo<BlackRoster>();
			BlackRoster blackRoster = new BlackRoster();
	        // Blank rows and page fall back to 20 records per page and page 1.
	        vo.setParams("pageSize", Validator.getDefaultStr(rows,"20"));
	        vo.setParams("pageIndex",  Validator.getDefaultStr(page, "1"));
			vo.setObj(blackRoster);
			Page pageList = blackRosterManager.getPageInfo(vo);
			Map<String, Object> mapData = new HashMap<String, Object>();
			// total is the full record count, while rows carries only the records of the requested
			// page.
			mapData.put("total", pageList.getCount());
			mapData.put("rows", pageList.getPageObjects());
			return mapData;
	}
	@Override
	protected Object data(HttpServletRequest request, String page, String rows) {
		// Returns null, because list() above handles the paged data itself.
		return null;
	}

	@Override
	protected BaseManager<BlackRoster> getBaseManager() {
		// Returns null; the handlers here call blackRosterManager directly.
		return null;
	}

	@Override
	protected String getPrefix() {
		return "/passport/passport-";
	}

}
