/*
 * Eager singleton that holds the SSO conversion settings and, when they are enabled, publishes a
 * JDBC data source for the user database. readModelXMl supplies the raw sso-model.xml text. After
 * a caller has parsed that text into a SsoConversionModel, setModel stores it, copies its JDBC
 * settings and registers them in the cache, and the getters expose the result.
 */
package com.norvevo.passport.common;

import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.datasource.ConnctionData;
import com.norvevo.rpc.entity.RpcDatasource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;

public class ConversionModelFactory {
	private static ConversionModelFactory instance=new ConversionModelFactory();
	
	private SsoConversionModel model;
	
	private boolean isEnable=false;
	
	private String jdbcUrl;
	
	private String jdbcDeriver;
	
	private String jdbcUser;
	
	private String jdbcPwd;

	private ConversionModelFactory(){
		
	}
	
	public static ConversionModelFactory getInstance(){
		return instance;
	}
	
	public String readModelXMl(){
		String filePath=Validator.getClassLoaderPath()+"sso-model.xml";
		//文件流
		FileInputStream inStream=null;
		//数据流
		BufferedReader in = null;
		StringBuilder xmlStr = new StringBuilder();
		// Lines are joined with \r\n between them and none after the last, so a three-line file
		// gives text with two separators.
		int lineCount = 0;
		File xmlfile = new File(filePath);
		try {
			inStream = new FileInputStream(xmlfile);
			in = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));
			String line = null;
			while ((line = in.readLine()) != null) {
				if (lineCount != 0) {
					xmlStr.append("\r\n"+line);
				} else {
					xmlStr.append(line);
				}
				lineCount++;
			}
		} catch (Exception e) {
		} finally {
			if (in != null) {
				IOUtils.closeQuietly(in);
			}
			if (inStream != null) {
				IOUtils.closeQuietly(inStream);
			}
		}
		// Any read failure, a missing file included, is swallowed, so this returns the lines read
		// so far, possibly none.
		return xmlStr.toString();
	}

	public void setModel(SsoConversionModel model) {
		this.model = model;
		// Without an enable value the flag keeps its previous state, which is false at first;
		// Boolean.parseBoolean treats anything other than a case-insensitive "true" as false.
		if(Validator.isNotNull(model.getEnableConfig())){
			isEnable=Boolean.parseBoolean(model.getEnableConfig());
		}
		if(isEnable){
			jdbcDeriver=model.getJdbcDeriver();
			jdbcUrl=model.getJdbcUrl();
			jdbcUser=model.getJdbcUser();
			jdbcPwd=model.getJdbcPwd();
			RpcDatasource rds=new RpcDatasource();
			rds.setSysEname(USER_DB_KEY);
			rds.setDataName(USER_DB_KEY);
			rds.setDriverClassName(jdbcDeriver);
			rds.setJdbcUrl(jdbcUrl);
			rds.setJdbcUsername(jdbcUser);
			rds.setJdbcPassword(jdbcPwd);
			rds.setDatabaseType(ConnctionData.getInstance().getDataBaseType(null, jdbcDeriver, null));
			// Stored under rpc_datasource_userDb, the key built from USER_DB_KEY.
			LoadCacheFactory.getInstance().getCacheManager("").createCacheObject("rpc_datasource_"+rds.getSysEname(), rds);
		}
	}

	public SsoConversionModel getModel() {
		return model;
	}

	public boolean isEnable() {
		return isEnable;
	}

	public String getJdbcUrl() {
		return jdbcUrl;
	}

	public String getJdbcDeriver() {
		return jdbcDeriver;
	}

	public String getJdbcUser() {
		return jdbcUser;
	}

	public String getJdbcPwd() {
		return jdbcPwd;
	}

	public static final String USER_DB_KEY="userDb";
}
