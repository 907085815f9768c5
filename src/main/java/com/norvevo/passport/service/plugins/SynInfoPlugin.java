/*
 * Pushes one user's data to another system named by sysEname. It first fetches that system's sync
 * settings through SynInfoManager with method key "sysEnameQuery". It then picks an HTTP or socket
 * client by the configured protocol, registers the server address and port, and calls the remote
 * "ssoService"/"userOwRegService" with the user's field map. The remote reply text becomes the
 * result entity and sets the message. pariseXml builds a UTF-8 XML envelope with a head naming the
 * same bean and method and a body holding one element per listed user field.
 */
package com.norvevo.passport.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.database.constant.Validator;
import com.norvevo.database.db.IDao;
import com.norvevo.passport.entity.SynInfo;
import com.norvevo.passport.entity.UctUser;
import com.norvevo.passport.manager.SynInfoManager;
import com.norvevo.rpc.client.AbstractProtocolService;
import com.norvevo.rpc.client.HttpProtocolService;
import com.norvevo.rpc.client.SocketProtocolService;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据传送插件
 * 
 */
public class SynInfoPlugin implements PluginConnector {
	private static final Logger log = LoggerFactory.getLogger(SynInfoPlugin.class);
	protected IDao synInfoDao;
	private SynInfoManager synInfoManager;

	public void setSynInfoDao(IDao synInfoDao) {
		this.synInfoDao = synInfoDao;
	}
	
	public void setSynInfoManager(SynInfoManager synInfoManager) {
		this.synInfoManager = synInfoManager;
	}


	@Override
	public Object execute(ParamsVo paramsvo) throws Exception {
		
		String sysEname = (String) paramsvo.getParams("sysEname");
		UctUser uctUser = (UctUser) paramsvo.getParams("user");
		//参数配置
		String rtn = "";
		ResultEntity result = new ResultEntity();
		// With an empty sysEname, the fresh ResultEntity is returned and nothing is queried or
		// sent.
		if(!Validator.isEmpty(sysEname)){
			// Clients are keyed by protocol name, and the stored synUseAgree value is used as the
			// key exactly as written.
			Map<String,AbstractProtocolService> services = new HashMap<String,AbstractProtocolService>();
			services.put("http",new HttpProtocolService());
			services.put("socket", new SocketProtocolService());
			//根据系统名查询配置信息 	http或者socket
			SynInfo synInfo = new SynInfo();
			ParamsVo<SynInfo> mvo = new ParamsVo();
			mvo.setParams("sysEname", sysEname);
			mvo.setMethodKey("sysEnameQuery");
			// The lookup result replaces result, so its flags and message carry through when
			// nothing is sent.
			result = (ResultEntity) synInfoManager.execute(mvo);
			// Only a SynInfo entity leads to sending; any other entity returns the lookup result
			// unchanged.
			if(result.getEntity() instanceof SynInfo){
				synInfo = (SynInfo) result.getEntity();
				//按协议选择服务
				AbstractProtocolService ps = services.get(synInfo.getSynUseAgree());				
				// The configured server address is passed as both the first and the third
				// argument.
				ps.setRegister(synInfo.getSynSeraddr(), synInfo.getSynSockport(), synInfo.getSynSeraddr());
				//发送对象
				Map usermap = uctUser.getValues(uctUser);
				ResultEntity entity = ps.doService("ssoService", "userOwRegService", usermap);
				rtn = String.valueOf(entity.getEntity());
				
				// The message only reports whether reply text came back; the reply itself is
				// stored as the entity below.
				if(Validator.isNull(rtn)){
					result.setMessage("发送失败或客户端为异常");
					log.info("passport msg:[{}]","发送失败或客户端为异常");
				}else{
					result.setMessage("发送成功");
					log.info("passport msg:[{}]","发送成功");
				}
				result.setEntity(rtn);
				log.info("receive msg:[{}]",rtn);
			}
		}
		
		return result;
	}



	
	private String pariseXml(UctUser uctUser,String synParamet){
		String xml = "";
		Document doc = new Document();
		//总结点
		Element root = new Element("xml-body");
		
		//节点字头
		Element head = new Element("Head");
		//节点体
		Element body = new Element("Body");
		//版本
		Element version = new Element("Version");
		version.setText("1.0");
		//核心执行方法
		Element methodCode = new Element("MethodCode");
		methodCode.setText("userOwRegService");
		//spring注入bean Id
		Element beanId = new Element("BeanId");
		beanId.setText("ssoService");
		//参数类型
		Element paramType = new Element("ParamType");
		paramType.setText("xml");
		
		head.addContent(version);
		head.addContent(methodCode);
		head.addContent(beanId);
		head.addContent(paramType);
		// synParamet is a comma-separated list of field names. Example: "userEname,email" gives
		// body elements userEname and email, filled from getValues, with a missing value written
		// as empty text.
		String[] param = synParamet.split(",");
		
		//获取uctuser中的属性值
		Map<String,String> map=uctUser.getValues(uctUser);
		for(int i=0;i<param.length;i++){
			Element bodyChild = null;
			if(Validator.isNull(param[i])){
				// A blank name cannot be an element name, so its position i is kept as "Null"+i
				// with placeholder text.
				bodyChild = new Element("Null"+i);
				bodyChild.setText("此值key为null或空格");
			}else{
				bodyChild = new Element(param[i]);
				bodyChild.setText(map.get(param[i])==null?"":map.get(param[i]));
			}
			body.addContent(bodyChild);			
		}
		
		//头部以及body部添加成为root
		root.addContent(head);
		root.addContent(body);
		//根节点
		doc.addContent(root);
		
		XMLOutputter outputter = null;
		// Raw format plus UTF-8 and a four-space indent produces indented output.
		Format format = Format.getRawFormat();
		//设置xml编码格式
		format.setEncoding("UTF-8");
		//设置格式格式为缩进模式
		format.setIndent("    ");
		outputter = new XMLOutputter(format);
		xml = outputter.outputString(doc);
		return xml;
	}
	
}
