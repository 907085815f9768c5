/*
 * Serves the admin screens and JSON endpoints for registered outward systems, and for the sync
 * record tied to each one by its English name (sysEname). The view actions only resolve view names
 * built from getPrefix(). The list action pages through outwardSysManager with optional filters.
 * Save and delete change an OutwardSys and then bring its SynInfo into line, finding it through
 * the "sysEnameQuery" method key of synInfoManager. Results come back as a ResultMsg whose flag is
 * "T" on success and "F" otherwise, or "H" when delete finds no system.
 */
package com.norvevo.passport.controller;

import com.norvevo.action.PlatFromAction;
import com.norvevo.api.manager.BaseManager;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.database.constant.Validator;
import com.norvevo.database.model.Page;
import com.norvevo.passport.common.DesUtils;
import com.norvevo.passport.common.PassPortConst;
import com.norvevo.passport.common.PassportHelper;
import com.norvevo.passport.entity.OutwardSys;
import com.norvevo.passport.entity.SynInfo;
import com.norvevo.passport.entity.Token;
import com.norvevo.passport.manager.OutwardSysManager;
import com.norvevo.passport.manager.SynInfoManager;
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
 * SSO 系统管理
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
@Controller
@RequestMapping("/passport/ssosys/")
public class SsoSysAction extends PlatFromAction<OutwardSys> {

	@Autowired
	private OutwardSysManager outwardSysManager;
	
	@Autowired
	private SynInfoManager synInfoManager;
	
	// View names are built once per instance from getPrefix(), so SYS_LIST resolves to
	// "/passport/passport-sys-list".
	private final String SYS_LIST 	 	= getPrefix() + "sys-list";
	private final String SYS_SAVE 		= getPrefix() + "sys-save";
	private final String SYS_CONSOLE    = getPrefix() + "console";

	@Override
	protected BaseManager<OutwardSys> getBaseManager() {
		// The generic base manager is not used here; the actions call outwardSysManager or
		// synInfoManager directly.
		return null;
	}

	// Loads the system by sysId for the form as "item", then finds its sync record by sysEname and
	// passes it as "item2"; isAdd "false" is read back by save as the update case.
	@RequestMapping("edit.action")
	public ModelAndView edit(HttpServletRequest request, String sysId) {
		ParamsVo vo = new ParamsVo();
		vo.setInfoId(sysId);
		ModelAndView view = new ModelAndView(SYS_SAVE);
		OutwardSys item = (OutwardSys) outwardSysManager.getInfoById(vo);
		view.addObject("item", item);
		synInfoManager.getInfoById(vo);
		// The same vo is reused: infoId stays set, while the sysEname parameter and the method key
		// select the sync query.
		vo.setParams("sysEname", item.getSysEname());
		vo.setMethodKey("sysEnameQuery");
		ResultEntity result = (ResultEntity) synInfoManager.execute(vo);
		SynInfo synInfo = new SynInfo();
		// An entity other than a SynInfo ("F" or "K") means no sync record matched. An empty SynInfo
		// is then passed so the form always gets an "item2".
		if (result.getEntity() instanceof SynInfo) {
			synInfo = (SynInfo) result.getEntity();
		}
		view.addObject("item2", synInfo);
		view.addObject("isAdd", "false");
		return view;
	}

	@RequestMapping("sys-list.action")
	public ModelAndView initList(HttpServletRequest request) {
		ModelAndView view = new ModelAndView(SYS_LIST);
		return view;
	}
	
	@RequestMapping("console.action")
	public ModelAndView console(HttpServletRequest request) {
		ModelAndView view = new ModelAndView(SYS_CONSOLE);
		return view;
	}
	
	@RequestMapping("sys-save.action")
	public ModelAndView syssave(HttpServletRequest request) {
		ModelAndView view = new ModelAndView(SYS_SAVE);
		return view;
	}

	// Deletes the system and then its sync record. It returns "H" when no system has this sysId,
	// "F" when the sync delete fails and "T" otherwise; an empty sysId, or any exception, leaves
	// the initial failure message in place.
	@RequestMapping("del.action")
	@ResponseBody
	public ResultMsg delete(HttpServletRequest request, String sysId) {
		ResultMsg rmsg = new ResultMsg("F", "操作失败,请重试!");
		ResultEntity result = new ResultEntity();
		OutwardSys au = new OutwardSys();
		SynInfo synInfo = new SynInfo();
		ParamsVo<SynInfo> synVo = new ParamsVo();
		try {
			if (StrUtil.isNotNull(sysId)) {
					ParamsVo<OutwardSys> auVo = new ParamsVo<OutwardSys>();
					au.setSysId(sysId);
					auVo.setObj(au);
					// Loading first both confirms that the system exists and gives its sysEname,
					// which is still needed to find the sync record after the system row is gone.
					List<OutwardSys> currSys = outwardSysManager.getList(auVo);
					if (Validator.isEmpty(currSys)) {
						rmsg.setFlag("H");
						rmsg.setMsg("当前系统不存在");
						return rmsg;
					}
					auVo.setInfoId(sysId);
					outwardSysManager.deleteInfo(auVo);
					ParamsVo<SynInfo> mvo = new ParamsVo<SynInfo>();
					mvo.setParams("sysEname", currSys.get(0).getSysEname());
					mvo.setMethodKey("sysEnameQuery");
					result  = (ResultEntity) synInfoManager.execute(mvo);
					// The query returns the marker strings "K" or "F" as its entity when there is
					// no record to use, so only a real entity is cast and deleted; with no sync
					// record, deleting the system alone counts as success.
					if(!Validator.isEmpty(result) && !"K".equals(result.getEntity())  && !"F".equals(result.getEntity())){
						synInfo = (SynInfo)result.getEntity();
						synVo.setInfoId(synInfo.getSynId());
						synVo.setObj(synInfo);
						boolean flag = synInfoManager.deleteInfo(synVo);
						if(!flag){
							rmsg.setFlag("F");
							rmsg.setMsg("操作失败");
							return rmsg;
						}
					}
					rmsg.setFlag("T");
					rmsg.setMsg("删除成功");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rmsg;
	}

	// Returns the grid shape {total, rows}. Each filter is set only when Validator.isNotNull
	// accepts its request parameter, so absent filters do not narrow the query.
	@RequestMapping("list!data.action")
	@ResponseBody
	public Object list(HttpServletRequest request, String page, String rows) {
		ParamsVo<OutwardSys> vo = new ParamsVo<OutwardSys>();
		OutwardSys outwardSys = new OutwardSys();
		if (Validator.isNotNull(request.getParameter("sysEname"))) {
			outwardSys.setSysEname(request.getParameter("sysEname"));
		}
		if (Validator.isNotNull(request.getParameter("sysCname"))) {
			outwardSys.setSysCname(request.getParameter("sysCname"));
		}
		if (Validator.isNotNull(request.getParameter("sysOwtype"))) {
			outwardSys.setSysOwtype(request.getParameter("sysOwtype"));
		}
		if (Validator.isNotNull(request.getParameter("sysStatus"))) {
			outwardSys.setSysStatus(request.getParameter("sysStatus"));
		}

		// Missing paging values default to 20 rows and page 1, so a request without page or rows
		// gets the first 20 records.
		vo.setParams("pageSize", Validator.getDefaultStr(rows, "20"));
		vo.setParams("pageIndex", Validator.getDefaultStr(page, "1"));
		vo.setObj(outwardSys);

		Page pageList = this.outwardSysManager.getPageInfo(vo);
		Map<String, Object> mapData = new HashMap<String, Object>();
		mapData.put("total", pageList.getCount());
		mapData.put("rows", pageList.getPageObjects());
		return mapData;
	}

	@Override
	@RequestMapping(value = "/save.action", method = RequestMethod.POST)
	@ResponseBody
	public ResultMsg save(HttpServletRequest request, HttpServletResponse response, OutwardSys outSys) {
		ResultMsg rmsg = new ResultMsg("T", "操作成功!");
		// isAdd defaults to "true" but is forced to "false" below whenever the bound system
		// already carries a sysId, so for an existing record the id, not the form flag, chooses
		// update over insert.
		String isAdd = getDefaultStr(request.getParameter("isAdd"), "true");
		ResultEntity result = null;
		ParamsVo<OutwardSys> vo = new ParamsVo<OutwardSys>();
		// The current user's English name is taken from the token behind the SSO cookie and
		// DES-decrypted, then stored as the accrediting user; when Validator.isNull accepts it, ""
		// is stored instead.
		String cookieValue = PassportHelper.getInstance().getCurrCookie(request);
		Token token = PassPortConst.getToken(cookieValue);
		String currEname = DesUtils.getInstance().decrypt(token.getUserEname());
		outSys.setSysAccreditename(Validator.isNull(currEname) ? "" : currEname);
		// One timestamp in yyyy-MM-dd HH:mm:ss form becomes the registration time of a new system
		// or the update time of an existing one.
		String nowDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// The sync fields come straight from request parameters, not from the bound OutwardSys.
		String synParamet = request.getParameter("synParamet");
		String synSeraddr = request.getParameter("synSeraddr");
		String synSockport = request.getParameter("synSockport");
		String synUseAgree = request.getParameter("synUseAgree");
		String synId = request.getParameter("synId");
		if(Validator.isNull(outSys.getSysId()))
			outSys.setSysRegtime(nowDate);
		else{
			outSys.setSysUpdatetime(nowDate);
			isAdd = "false";
		}
		vo.setObj(outSys);
		String id = "";
		boolean mark = false;
		ParamsVo<SynInfo> synVo = new ParamsVo<SynInfo>();
		SynInfo synInfo = new SynInfo();
		if ("false".equals(isAdd)) {
			mark = outwardSysManager.editInfo(vo);
			// Owner type "0" carries no sync record, so one found by sysEname is removed, using
			// the synId the form sent. Any other type saves a new sync record when synId is empty,
			// or updates the given one and fails with "更新失败" if that update returns false.
			if("0".equals(outSys.getSysOwtype())){
				ParamsVo<SynInfo> mvo = new ParamsVo<SynInfo>();
				mvo.setParams("sysEname", outSys.getSysEname());
				mvo.setMethodKey("sysEnameQuery");
				result  = (ResultEntity) synInfoManager.execute(mvo);
				if(!Validator.isEmpty(result) && !"K".equals(result.getEntity())  && !"F".equals(result.getEntity())){
					synInfo.setSynId(synId);
					synInfo.setSysId(outSys.getSysId());
					synVo.setInfoId(synId);
					synVo.setObj(synInfo);
					boolean flag = synInfoManager.deleteInfo(synVo);
					if(!flag){
						rmsg.setFlag("F");
						rmsg.setMsg("更新失败");
						return rmsg;
					}
				}
			}else{
				synInfo.setSynId(synId);
				synInfo.setSysId(outSys.getSysId());
	          	synInfo.setSynParamet(synParamet);
	          	synInfo.setSynSeraddr(synSeraddr);
	          	synInfo.setSynSockport(synSockport);
	          	synInfo.setSynUseAgree(synUseAgree);
	          	synInfo.setSynId(synId);
	          	synVo.setObj(synInfo);
	          	synVo.setInfoId(synId);
	          	synInfo.setSysEname(outSys.getSysEname());
	          	if(Validator.isNull(synId))
	          		synInfoManager.saveInfo(synVo);
	          	else{
	          		boolean flag = synInfoManager.editInfo(synVo);
	          		if(!flag){
	          			rmsg.setFlag("F");
						rmsg.setMsg("更新失败");
						return rmsg;
	          		}
	          	}
			}
		} else {
			// A new system needs a unique sysEname. A "K" entity fails with the query's own
			// message, and an existing OutwardSys is rejected as a duplicate.
			vo.setParams("sysEname", outSys.getSysEname());
			vo.setMethodKey("outwardSysEnameQ");
			result = (ResultEntity) outwardSysManager.execute(vo);
			if (!Validator.isEmpty(result)) {
				if ("K".equals(result.getEntity())) {
					rmsg.setFlag("F");
					rmsg.setMsg(result.getMessage());
					return rmsg;
				}
				if(result.getEntity() instanceof OutwardSys){
					rmsg.setFlag("F");
					rmsg.setMsg("当前系统标示已存在");
					return rmsg;
				}
				// saveInfo returns the new id; for owner type "1" it links the new sync record
				// through sysId.
				id = outwardSysManager.saveInfo(vo);
				if("1".equals(outSys.getSysOwtype())){
					synInfo.setSynParamet(synParamet);
		          	synInfo.setSynSeraddr(synSeraddr);
		          	synInfo.setSynSockport(synSockport);
		          	synInfo.setSynUseAgree(synUseAgree);
		          	synInfo.setSysEname(outSys.getSysEname());
		          	synInfo.setSysId(id);
		          	synVo.setObj(synInfo);
		          	synInfoManager.saveInfo(synVo);
				}
			}
		}
		// Second pass over the sync record. For an update of type "1", the same SynInfo is written
		// again through editInfo. For any other type, the record named by the synId parameter is
		// deleted, whether the system was added or updated.
		if("1".equals(outSys.getSysOwtype())){
			synInfo.setSysEname(outSys.getSysEname());
			if("false".equals(isAdd)){
				synInfo.setSynId(request.getParameter("synId"));
				synInfo.setSysId(outSys.getSysId());
				synVo.setObj(synInfo);
				synInfoManager.editInfo(synVo);
			}
		}else{
			synInfo.setSynId(request.getParameter("synId"));
			synInfo.setSysId(outSys.getSysId());
			synVo.setInfoId(request.getParameter("synId"));
			synVo.setObj(synInfo);
			synInfoManager.deleteInfo(synVo);
		}
		// Final verdict: an update fails when editInfo returned false, and an insert fails when no
		// id was obtained, which also covers a uniqueness query that returned no result, since
		// saveInfo then never ran.
		if (("false".equals(isAdd) && !mark) || ("true".equals(isAdd) && isNull(id))) {
			rmsg.setFlag("F");
			rmsg.setMsg("操作失败！");
		}
		return rmsg;
	}

	@Override
	protected Object data(HttpServletRequest request, String page, String rows) {
		return null;
	}

	@Override
	protected String getPrefix() {
		return "/passport/passport-";
	}
}
