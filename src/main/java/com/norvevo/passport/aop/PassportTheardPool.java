/*
 * Process-wide holder of one ThreadPool, built with the argument 3 and a name, that runs login
 * tasks; getInstance is synchronized so that concurrent first calls get the same instance, and
 * empty runnables are dropped.
 */
package com.norvevo.passport.aop;

import com.norvevo.database.constant.Validator;
import com.norvevo.method.SystemRunnable;
import com.norvevo.method.ThreadPool;

public class PassportTheardPool{
	private static PassportTheardPool instance;
	private ThreadPool taskPool=new ThreadPool(3, "Passport执行线程池");
	
	private PassportTheardPool(){
		
	}
	
	public static synchronized PassportTheardPool getInstance(){
		if(null==instance){
			instance=new PassportTheardPool();
		}
		return instance;
	}
	
	public void saveLogger(SystemRunnable runnable){
		if(!Validator.isEmpty(runnable)){
			taskPool.execute(runnable);
		}
	}
}
