/*
 * Serves the passport registration and password-recovery endpoints under /passport/reg/, returning
 * either a ResultMsg with flag "T" or "F" or a view name. Each check builds a ParamsVo, names the
 * operation with a method key such as chkEname or updatePwd, and passes it to
 * uctUserManager.execute, then reads the string "T" or "F" from the returned entity. Registration
 * runs presence, format and uniqueness checks in that order before saveInfo. Recovery spans calls
 * that share session state: chkEname2Email stores the DES-encrypted user name and email, snd-email
 * decrypts that email and caches the sent code under the session id, and checkRandNum compares the
 * code and expires it.
 */
package com.norvevo.passport.controller;

import com.norvevo.api.manager.BaseManager;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.cache.util.Validator;
import com.norvevo.passport.common.DesUtils;
import com.norvevo.passport.common.PassPortConst;
import com.norvevo.passport.common.PassportHelper;
import com.norvevo.passport.entity.LonErrToken;
import com.norvevo.passport.entity.UctUser;
import com.norvevo.passport.manager.UctUserManager;
import com.norvevo.passport.service.CacheHelper;
import com.norvevo.tools.MD5Utils;
import com.norvevo.tools.StrUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/passport/reg/")
public class RegAction extends SsoBaseAction<UctUser> {

    /**
     * Every lookup and write in this controller goes through this manager, either through execute
     * with a method key or through saveInfo.
     */
    @Autowired
    UctUserManager uctUserManager;

    /**
     * Field initializers call the getPrefix override defined below, which returns a constant, so
     * this resolves to "/passport/passport-register"; the other view names are built the same way.
     */
    private final String REG_PAGE = getPrefix() + "register";

    // 找回密码
    private final String UPDATE_PWD = getPrefix() + "find-pwd";

    private final String GETPASS_INDEX = getPrefix() + "getpassindex";

    private final String EMAIL_INDEX = getPrefix() + "emailindex";

    // 修改密码
    private final String UPDATE_PASSWORD = getPrefix() + "update-pwd";

    /**
     * Handles self-registration. The first failing check returns its own message, and a user is
     * saved only after every check has passed.
     */
    @ResponseBody
    @RequestMapping("reg.action")
    public ResultMsg reg(HttpServletRequest request, HttpServletResponse response, String userEname, String userPass, String mobile,
            String email, String userCname) {
        // The default failure message is what the caller gets if saveInfo returns an empty result.
        ResultMsg rmsg = new ResultMsg("F", "注册失败");

        // Presence is checked for all five fields before any format check, so a missing email is
        // reported before a badly formed mobile number.
        if (Validator.isNull(userEname)) {
            rmsg.setFlag("F");
            rmsg.setMsg("用户名不能为空");
            return rmsg;
        }
        if (Validator.isNull(userCname)) {
            rmsg.setFlag("F");
            rmsg.setMsg("姓名不能为空");
            return rmsg;
        }
        if (Validator.isNull(userPass)) {
            rmsg.setFlag("F");
            rmsg.setMsg("密码不能为空");
            return rmsg;
        }
        if (Validator.isNull(mobile)) {
            rmsg.setFlag("F");
            rmsg.setMsg("手机号不能为空");
            return rmsg;
        }
        if (Validator.isNull(email)) {
            rmsg.setFlag("F");
            rmsg.setMsg("邮箱不能为空");
            return rmsg;
        }

        // Email format is checked before mobile format, and both are checked before any lookup, so
        // malformed input never reaches uctUserManager.
        if (!PassportHelper.getInstance().emailFormat(email)) {
            rmsg.setFlag("F");
            rmsg.setMsg("邮箱格式不正确");
            return rmsg;
        }

        if (!PassportHelper.getInstance().mobileFormat(mobile)) {
            rmsg.setFlag("F");
            rmsg.setMsg("手机号格式不正确");
            return rmsg;
        }

        // The same vo is reused for all three uniqueness checks. Each check sets a new method key
        // and adds its own parameter, and an entity of "F" means the value is already taken.
        ParamsVo<UctUser> vo = new ParamsVo<UctUser>();
        vo.setMethodKey("chkEname");
        vo.setParams("userEname", userEname);
        ResultEntity result = (ResultEntity) uctUserManager.execute(vo);

        if ("F".equals(result.getEntity())) {
            rmsg.setFlag("F");
            rmsg.setMsg("该用户名已被注册");
            return rmsg;
        }

        vo.setMethodKey("chkEmail");
        vo.setParams("email", email);
        result = (ResultEntity) uctUserManager.execute(vo);
        if ("F".equals(result.getEntity())) {
            rmsg.setFlag("F");
            rmsg.setMsg("邮箱已被注册");
            return rmsg;
        }

        vo.setMethodKey("chkMobile");
        vo.setParams("mobile", mobile);
        result = (ResultEntity) uctUserManager.execute(vo);
        if ("F".equals(result.getEntity())) {
            rmsg.setFlag("F");
            rmsg.setMsg("手机号已被注册");
            return rmsg;
        }

        // The new account starts with userStatus 1 and delStatus "F", and it records the creation
        // time and the client IP.
        UctUser user = new UctUser();
        user.setUserEname(userEname);
        user.setUserPass(userPass);
        user.setMobile(mobile);
        user.setEmail(email);
        user.setUserCname(userCname);
        user.setUserStatus(1);
        user.setCreateTime(PassportHelper.getInstance().sysNowDateTypeInt());
        user.setRegIp(request.getRemoteAddr());
        user.setDelStatus("F");

        // The vo is replaced here with one built by getParamsVo from the request, so the check
        // parameters above are not carried into the save.
        vo = getParamsVo(request, user);
        vo.setObj(user);

        String rtn = uctUserManager.saveInfo(vo);
        // A non-empty return value from saveInfo is the only signal of success. Otherwise the
        // initial "F" message is returned unchanged.
        if (!Validator.isNull(rtn)) {
            rmsg.setFlag("T");
            rmsg.setMsg("注册成功!");
        }
        return rmsg;
    }

    /**
     * Changes a password using the user name, the old password, the mobile number and the email.
     * Only the formats of email and mobile are checked here, and the match against the stored
     * account is left to the updatePwd operation.
     */
    @ResponseBody
    @RequestMapping("update-pwd.action")
    public ResultMsg uodatePwd(HttpServletRequest request, HttpServletResponse response, String userEname, String userPass, String mobile,
            String email, String newPass) {

        ResultMsg rmsg = new ResultMsg("F", "密码修改失败");
        if (!PassportHelper.getInstance().emailFormat(email)) {
            rmsg.setFlag("F");
            rmsg.setMsg("邮箱格式不正确");
            return rmsg;
        }

        if (!PassportHelper.getInstance().mobileFormat(mobile)) {
            rmsg.setFlag("F");
            rmsg.setMsg("手机号格式不正确");
            return rmsg;
        }

        UctUser user = new UctUser();
        user.setUserEname(userEname);

        user.setUserPass(userPass);
        user.setMobile(mobile);
        user.setEmail(email);
        user.setUserStatus(0);

        // All identifying fields and the client IP travel as named parameters. The message from
        // the manager is passed back to the client whichever way it turns out.
        ParamsVo<UctUser> vo = getParamsVo(request, null);
        vo.setParams("newPass", newPass);
        vo.setMethodKey("updatePwd");

        vo.setParams("userEname", userEname);
        vo.setParams("userPass", userPass);
        vo.setParams("mobile", mobile);
        vo.setParams("email", email);
        vo.setParams("remoteIp", request.getRemoteAddr());
        ResultEntity result = (ResultEntity) uctUserManager.execute(vo);

        if ("T".equals(result.getEntity())) {
            rmsg.setFlag("T");
            rmsg.setMsg(result.getMessage());
        } else {
            rmsg.setFlag("F");
            rmsg.setMsg(result.getMessage());
        }

        return rmsg;
    }

    /**
     * Overload reached from the password-update view. The user name arrives DES-encrypted, in the
     * same form chkEname2Email stores it in the session, and it is paired with userId instead of
     * mobile and email.
     */
    @ResponseBody
    @RequestMapping("update-pwd-view.action")
    public ResultMsg uodatePwd(HttpServletRequest request, HttpServletResponse response, String userEname, String userId,
            String userPass, String newPass) {

        ResultMsg rmsg = new ResultMsg("F", "密码修改失败");
        ParamsVo<UctUser> vo = getParamsVo(request, null);

        // Decryption has to happen before the name is placed in the params, because updatePwd
        // receives the plain user name.
        userEname = DesUtils.getInstance().decrypt(userEname);

        UctUser user = new UctUser();
        user.setUserEname(userEname);

        user.setUserPass(userPass);

        user.setUserStatus(0);
        user.setUserId(userId);
        vo.setParams("newPass", newPass);
        vo.setMethodKey("updatePwd");

        vo.setParams("userId", userId);
        vo.setParams("userEname", userEname);
        vo.setParams("userPass", userPass);

        vo.setParams("remoteIp", request.getRemoteAddr());
        ResultEntity result = (ResultEntity) uctUserManager.execute(vo);

        if ("T".equals(result.getEntity())) {
            rmsg.setFlag("T");
            rmsg.setMsg(result.getMessage());
        } else {
            rmsg.setFlag("F");
            rmsg.setMsg(result.getMessage());
        }

        return rmsg;
    }

    /**
     * 验证用户名输入
     * 
     * @param request
     * @param response
     * @param userEname
     * @return
     */
    @ResponseBody
    @RequestMapping("chkEname.action")
    public ResultMsg chkEname(HttpServletRequest request, HttpServletResponse response, String userEname) {
        // The manager returns "T" when the name is free. So flag T here means the name is
        // available, and F means it is already in use.
        ResultMsg rmsg = new ResultMsg("F", "用户名已存在");
        ParamsVo<UctUser> vo = new ParamsVo<>();

        vo.setMethodKey("chkEname");
        vo.setParams("userEname", userEname);
        ResultEntity result = (ResultEntity) uctUserManager.execute(vo);

        if ("T".equals(result.getEntity())) {
            rmsg.setFlag("T");
            rmsg.setMsg("用户不存在");
        } else {
            rmsg.setFlag("F");
            rmsg.setMsg("用户已存在");
        }

        return rmsg;
    }

    /**
     * 验证用户名输入
     * 
     * @param request
     * @param response
     * @param userEname
     * @return
     */
    @ResponseBody
    @RequestMapping("chkuEname2Email.action")
    public ResultMsg chkEname2Email(HttpServletRequest request, HttpServletResponse response, String userEname) {
        // First step of email recovery. It looks up the user by name, masks the email for display,
        // and places the values the later steps need in the session.
        ResultMsg rmsg = new ResultMsg("F", "用户名不存在");
        ParamsVo<UctUser> vo = new ParamsVo<>();

        vo.setMethodKey("chkEnameGetObject");
        vo.setParams("userEname", userEname);
        ResultEntity result = (ResultEntity) uctUserManager.execute(vo);
        Object obj = result.getEntity();
        try {
            // Only a non-empty UctUser entity counts as found. Any other entity leaves the default
            // "F" result.
            if (!Validator.isEmpty(obj) && obj instanceof UctUser) {
                rmsg.setFlag("T");
                rmsg.setMsg("用户查询成功");
                UctUser user = (UctUser) obj;
                String uEmail = user.getEmail();
                StringBuilder sb = new StringBuilder();
                // Masking keeps the first half of the local part, then "***", then its last
                // character, and then the domain. A local part "abcdef" (6 chars) gives 0..3 =
                // "abc", then "***", then "f", which makes "abc***f". Only addresses longer than
                // five characters are masked, and shorter ones leave uEmail empty.
                if (uEmail != null && uEmail.length() > 5) {
                    String[] arr = uEmail.split("@");
                    sb.append(arr[0].substring(0, (arr[0].length() / 2)));
                    sb.append("***");
                    sb.append(arr[0].substring(arr[0].length() - 1, arr[0].length()));
                    sb.append("@");
                    sb.append(arr[1]);
                }

                // The name and email are stored encrypted. snd-email and the update-pwd-view
                // overload decrypt them, so both sides must use the same DesUtils instance. An
                // empty email is stored as "".
                request.getSession().setAttribute("userEname",
                        DesUtils.getInstance().encrypt(user.getUserEname()));
                request.getSession().setAttribute("userEmail", StrUtil.isNull(user.getEmail()) ? "" : DesUtils.getInstance().encrypt(user.getEmail()));
                request.getSession().setAttribute("uEmail", sb.toString());
                request.getSession().setAttribute("userId", user.getUserId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rmsg;
    }

    /**
     * 验证邮箱输入
     * 
     * @param request
     * @param response
     * @param email
     * @return
     */
    @ResponseBody
    @RequestMapping("chkEmail.action")
    public ResultMsg chkEmail(HttpServletRequest request, HttpServletResponse response, String email) {
        // Flag T means the email is free to register, and anything other than "T" keeps the
        // default "already exists" result.
        ResultMsg rmsg = new ResultMsg("F", "邮箱已存在");
        ParamsVo<UctUser> vo = new ParamsVo<>();

        vo.setMethodKey("chkEmail");
        vo.setParams("email", email);
        ResultEntity result = (ResultEntity) uctUserManager.execute(vo);

        if ("T".equals(result.getEntity())) {
            rmsg.setFlag("T");
            rmsg.setMsg("邮箱可注册");
        }

        return rmsg;
    }

    /**
     * 验证密码输入
     * 
     * @param request
     * @param response
     * @param userEname
     * @param userPass
     * @return
     */
    @ResponseBody
    @RequestMapping("chkPass.action")
    public ResultMsg chkPass(HttpServletRequest request, HttpServletResponse response, String userEname, String userPass) {
        // The password is MD5-hashed before it is handed to chkPass, so the manager compares
        // hashes, not plain text.
        UctUser user = new UctUser();
        user.setUserEname(userEname);
        ResultMsg rmsg = new ResultMsg("F", "密码不正确");
        ParamsVo<UctUser> vo = new ParamsVo<>();

        vo.setObj(user);
        vo.setMethodKey("chkPass");
        vo.setParams("remoteIp", request.getRemoteAddr());
        vo.setParams("userEname", userEname);
        vo.setParams("userPass", MD5Utils.MD5(userPass));
        ResultEntity result = (ResultEntity) uctUserManager.execute(vo);

        if ("T".equals(result.getEntity())) {
            rmsg.setFlag("T");
            rmsg.setMsg("密码正确");
        }

        return rmsg;
    }

    /**
     * Login-style password check. On failure it reads the per-IP, per-name error token to choose
     * an escalating message.
     */
    @ResponseBody
    @RequestMapping("chkPwd.action")
    public ResultMsg chkPwd(HttpServletRequest request, HttpServletResponse response, String userEname, String userPass) {

        ResultMsg rmsg = new ResultMsg("F", "登录信息有误");

        ParamsVo<UctUser> vo = new ParamsVo<>();

        if (Validator.isNull(userEname)) {
            rmsg.setMsg("用户名不能为空");
            return rmsg;
        }

        if (Validator.isNull(userPass)) {
            rmsg.setMsg("密码不能为空");
            return rmsg;
        }

        UctUser user = new UctUser();
        user.setUserEname(userEname);
        String remoteIp = request.getRemoteAddr();
        // The token id is a generated value with the session id appended, and it is passed
        // together with the session id and the IP for the manager to use.
        String tokenId = Validator.generate() + (request.getSession().getId());

        vo.setParams("remoteIp", remoteIp);
        vo.setParams("sessionId", request.getSession().getId());
        vo.setParams("tokenId", tokenId);

        vo.setParams("userEname", user.getUserEname());
        vo.setParams("userPass", MD5Utils.MD5(userPass));
        vo.setObj(user);

        vo.setMethodKey("chkPwd");
        vo.setParams("userEname", userEname);
        vo.setParams("userPass", MD5Utils.MD5(userPass));
        ResultEntity result = (ResultEntity) uctUserManager.execute(vo);

        // 信息错误响应次数
        if ("T".equals(result.getEntity())) {
            rmsg.setFlag("T");
            rmsg.setMsg("密码正确");
        } else {
            // The token is read after execute, so the count reflects the attempt that just failed.
            // Only counts of exactly 3, 6, 9 and 12 replace the generic message, and mim is passed
            // as the single message argument. Other counts, such as 4, keep the generic failure
            // text.
            LonErrToken token = PassPortConst.getLonErrToken(remoteIp, user.getUserEname());
            if (!Validator.isEmpty(token)) {
                String errCount = token.getLoginCount();
                String mim = token.getMim();
                // The token is expected to hold a numeric string. A value that does not parse as a
                // number makes parseInt throw.
                int count = Integer.parseInt(errCount);
                String[] params = { mim };

                if (3 == count) {
                    rmsg.setMsg(PassportHelper.getInstance().getMessage(request, "login_err_3", params, ""));
                } else if (6 == count) {
                    rmsg.setMsg(PassportHelper.getInstance().getMessage(request, "login_err_6", params, ""));
                } else if (9 == count) {
                    rmsg.setMsg(PassportHelper.getInstance().getMessage(request, "login_err_9", params, ""));
                } else if (12 == count) {
                    rmsg.setMsg(PassportHelper.getInstance().getMessage(request, "login_err_12", params, ""));
                }
            }

        }

        return rmsg;
    }

    /**
     * 验证手机号输入
     * 
     * @param request
     * @param response
     * @param mobile
     * @return
     */
    @ResponseBody
    @RequestMapping("chkMobile.action")
    public ResultMsg chkMobile(HttpServletRequest request, HttpServletResponse response, String mobile) {
        // Unlike chkEmail, both branches set an explicit message here, so a taken number always
        // reports that it has already been registered.
        ResultMsg rmsg = new ResultMsg("F", "手机号已存在");
        ParamsVo<UctUser> vo = new ParamsVo<>();

        vo.setMethodKey("chkMobile");
        vo.setParams("mobile", mobile);
        ResultEntity result = (ResultEntity) uctUserManager.execute(vo);

        if ("T".equals(result.getEntity())) {
            rmsg.setFlag("T");
            rmsg.setMsg("手机号可注册");
        } else {
            rmsg.setFlag("F");
            rmsg.setMsg("该手机号已被注册");
        }

        return rmsg;
    }

    /**
     * Sends a verification code to the email that chkEname2Email stored encrypted in the session,
     * and decrypts it first.
     */
    @ResponseBody
    @RequestMapping("snd-email.action")
    public ResultMsg snd(HttpServletRequest request, HttpServletResponse response, String userEmail) {
        ResultMsg rmsg = new ResultMsg("F", "发送失败");
        ParamsVo<UctUser> vo = new ParamsVo<>();

        String email = DesUtils.getInstance().decrypt(userEmail);
        vo.setMethodKey("sndEmail");
        vo.setParams("userEmail", email);
        ResultEntity result = (ResultEntity) uctUserManager.execute(vo);

        // An entity other than "F" is the generated code itself. It is cached under the session id
        // for checkRandNum, and randNumErr is cleared so the new code gets a fresh count of three
        // tries.
        if (result != null) {
            String randNum = (String) result.getEntity();
            if (!"F".equals(randNum)) {
                CacheHelper.getInstance().getCache("randNum").createCacheObject(request.getSession().getId(), randNum);
                request.getSession().removeAttribute("randNumErr");
                rmsg.setFlag("T");
                rmsg.setMsg("验证码发送成功");
            } else {
                rmsg.setMsg(result.getMessage());
            }
        }

        return rmsg;
    }

    @ResponseBody
    @RequestMapping("checkRandNum.action")
    public ResultMsg checkRandNum(HttpServletRequest request, HttpServletResponse response, String checkNum) {
        ResultMsg rmsg = new ResultMsg("F", "验证码错误");

        // The cached code is read before the input checks. An empty checkNum is reported first,
        // then a missing or expired code.
        String randNum = (String) CacheHelper.getInstance().getCache("randNum").getCacheCloneByKey(request.getSession().getId());
        if (Validator.isNull(checkNum)) {
            rmsg.setMsg("验证码不能为空");
            return rmsg;
        }

        if (Validator.isNull(randNum)) {
            rmsg.setMsg("您的验证码已失效");
            return rmsg;
        }

        // On a match the code is removed from the cache, so it can be used only once. A second
        // check in the same session reports it as expired.
        if (checkNum.equals(randNum)) {
            rmsg.setFlag("T");
            rmsg.setMsg("验证成功");
            CacheHelper.getInstance().getCache("randNum").removeCacheObject(request.getSession().getId());
            return rmsg;
        }
        // 连续输错3次验证码失效
        Integer errs = (Integer) request.getSession().getAttribute("randNumErr");
        errs = errs == null ? 1 : errs + 1;
        request.getSession().setAttribute("randNumErr", errs);
        if (errs >= 3) {
            CacheHelper.getInstance().getCache("randNum").removeCacheObject(request.getSession().getId());
        }
        return rmsg;
    }

    /**
     * The page handlers below only return view names built from getPrefix. The update-pwd-page
     * handler, for example, renders "/passport/passport-update-pwd".
     */
    @RequestMapping("passport-reg.action")
    public ModelAndView initList(HttpServletRequest request) {
        ModelAndView view = new ModelAndView(REG_PAGE);
        return view;
    }

    @RequestMapping("passport-mn.action")
    public ModelAndView initMn(HttpServletRequest request) {
        ModelAndView view = new ModelAndView(GETPASS_INDEX);
        return view;
    }

    @RequestMapping("passport-email.action")
    public ModelAndView initEm(HttpServletRequest request) {
        ModelAndView view = new ModelAndView(EMAIL_INDEX);
        return view;
    }

    @RequestMapping("find-pwd.action")
    public ModelAndView udatePwd(HttpServletRequest request) {
        ModelAndView view = new ModelAndView(UPDATE_PWD);
        return view;
    }

    @RequestMapping("update-pwd-page.action")
    public ModelAndView updatePwd(HttpServletRequest request) {
        ModelAndView view = new ModelAndView(UPDATE_PASSWORD);
        return view;
    }

    /**
     * This controller calls uctUserManager directly, and the inherited hook returns null here.
     */
    @Override
    protected BaseManager<UctUser> getBaseManager() {
        return null;
    }

    @Override
    protected Object data(HttpServletRequest request, String page, String rows) {
        return null;
    }

    /**
     * The view fields above use this prefix during construction, so changing it renames every page
     * this controller renders.
     */
    @Override
    protected String getPrefix() {
        return "/passport/passport-";
    }

}
