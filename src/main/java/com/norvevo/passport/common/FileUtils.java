/*
 * Appends login records as pipe-separated lines to one file per day, under the directory named by
 * the crLginFilePath setting. The lazily built singleton reads that setting once. createLoginFile
 * builds the line from the LoginInfo held as the ParamsVo object, and write appends it.
 */
package com.norvevo.passport.common;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.passport.entity.LoginInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtils {	
	private Logger log =LoggerFactory.getLogger(FileUtils.class);
	private static FileUtils instance;
	private String CRLGINFILEPATH="";
	
	private FileUtils(){
		CRLGINFILEPATH=SystemTools.getInstance().getValue("crLginFilePath");
		
	}
	
	public static FileUtils getInstance(){
		if(null==instance){
			instance=new FileUtils();
		}
		return instance;
	}
	
	/**
	 * desc 将登录信息追加写入当日登录文件
	 * @param param 登录信息
	 * @return 是否写入成功
	 */
	public boolean createLoginFile(ParamsVo<LoginInfo> param){
		boolean flag=false;
		try {
			File file =new File(CRLGINFILEPATH);
			// A path that names an existing regular file is only logged, and the method returns
			// false without writing anything.
			if(file.isFile()){
				log.info("warning: [crLginFilePath非路径],请检查unity_config.properties配置");
			}else{
				if(!file.exists()){
					flag=file.mkdirs();
				}
				String nowdate=new SimpleDateFormat("yyyyMMdd").format(new Date());
				// The name carries the local date as yyyyMMdd, so records move to a new
				// passport_<date>.papt file each day.
				String fileName=CRLGINFILEPATH+File.separator+"passport_"+nowdate+".papt";
				file=new File(fileName);
				if(!file.exists()){
					file.createNewFile();
				}
				LoginInfo loginInfo=(LoginInfo)param.getObj();

				StringBuilder sb=new StringBuilder();
				sb.append(loginInfo.getSessionId()).append("|");//会话标识
				sb.append(loginInfo.getTokenId()).append("|");//业务令牌标识
				sb.append(loginInfo.getUserEname()).append("|");//用户唯一标识
				sb.append(loginInfo.getLgnLastdevice()).append("|");//终端设备
				sb.append(loginInfo.getLgnLasttime()).append("|");//最近登录时间
				// The last login time fills both the login-time field and the operation-time
				// field; every field, the last one included, ends with a pipe.
				sb.append(loginInfo.getLgnLasttime()).append("|");//最近操作时间
				sb.append(loginInfo.getSysEname()).append("|");//业务标识
				sb.append(loginInfo.getLgnLastipaddress()).append("|");//登录时IP
				
				// The mkdirs result is overwritten here, so the return value tells only whether
				// the append succeeded.
				flag=write(file,sb.toString());
			}
		} catch (IOException e) {
			log.error("创建文件失败："+e.getMessage());
		}
		return flag;
	}
	
	private  boolean write(File file,String content){
		boolean flag=true;
		FileOutputStream out=null;
		PrintStream p=null;
		try {
			out = new FileOutputStream(file,true);
			p = new PrintStream(out);  
			p.println(content);
			
		} catch (Exception e1) {
			flag=false;
		}finally{
			IOUtils.closeQuietly(p);
			IOUtils.closeQuietly(out);
		}
		return flag;
	}
}
