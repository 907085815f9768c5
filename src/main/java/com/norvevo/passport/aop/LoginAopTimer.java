package com.norvevo.passport.aop;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.database.constant.Validator;
import com.norvevo.passport.common.FileUtils;
import com.norvevo.passport.entity.LoginInfo;
import com.norvevo.passport.service.CacheHelper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 登录日志定时器
 *
 */
public class LoginAopTimer {
	
	private static final Logger log = LoggerFactory.getLogger(LoginAopTimer.class);
	
	/**
	 * desc 缓存备份到文件
	 */
	public void useAllCacheBackFile(){
		log.info("passport msg:[{}]", "定时器执行开始...");
		ParamsVo<LoginInfo> param=new ParamsVo<LoginInfo>();
		List<String> lst=CacheHelper.getInstance().getCache("loginLogCache").getAllKeys();
		List<Object> listObj=CacheHelper.getInstance().getCache("loginLogCache").getObjects(lst);
		if (!Validator.isEmpty(listObj)) {
			for(int i=0;i<listObj.size();i++){
				LoginInfo info=(LoginInfo)listObj.get(i);
				param.setObj(info);
				FileUtils.getInstance().createLoginFile(param);
			}
			// Only the entries read above are removed, after every one has been written; entries
			// added meanwhile wait for the next run.
			for (String key : lst) {
				CacheHelper.getInstance().getCache("loginLogCache").removeCacheObject(key);
			}
		}
	}
}
