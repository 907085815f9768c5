/*
 * Spring after-returning advice that queues a login record for background storage once an execute
 * call in a passport-package class returns a value whose text is "true". The first argument is
 * read as a ParamsVo, and its "loginInfo" entry, when non-empty, is wrapped in a LoginAopRunable
 * with no operation type and handed to the shared passport pool.
 */
package com.norvevo.passport.aop;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.passport.entity.LoginInfo;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.AfterReturningAdvice;

/**
 * Description:登入后非切点拦截器
 * 
 */
public class LoginMethodAfterAdvice implements AfterReturningAdvice {
	private Logger log =LoggerFactory.getLogger(LoginMethodAfterAdvice.class);


	private LoginInfo getLoginInfo(LoginInfo loginInfo){
			if(Validator.isEmpty(loginInfo)){
				return null;
			}
			return loginInfo;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void afterReturning(Object returnValue, Method method,
				Object[] args, Object target) throws Throwable {
			//目标方法所在类名
			String targetName=target.getClass().getName();
			//方法名称
			String methodName=method.getName();
			
			if(targetName.indexOf("com.norvevo.passport")!=-1){
				if(null!=args&&args.length>0){
					// A first argument of another type fails the cast and is only logged, so the
					// advised call's result is never affected.
					try {
						ParamsVo<String> arguments=(ParamsVo<String>)args[0];
						if("execute".equals(methodName)&&"true".equals(String.valueOf(returnValue))){
							boolean mark=false;
							if(returnValue instanceof ResultEntity){
								mark=true;
							}
							else if("true".equals(String.valueOf(returnValue))){
								mark=true;
							}
							if(mark){
								LoginInfo logInfo=getLoginInfo((LoginInfo)arguments.getParams("loginInfo"));
								if(!Validator.isEmpty(logInfo)){
									LoginAopRunable runnable=new LoginAopRunable(logInfo);
									PassportTheardPool.getInstance().saveLogger(runnable);
								}
							}
						}
					} catch (Exception e) {
						log.error("异常", e);
					}
				}
			}
		}

}
