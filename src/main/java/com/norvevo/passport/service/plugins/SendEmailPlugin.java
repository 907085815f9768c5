/*
 * Sends a verification code by HTML email and returns that code to the caller. execute creates the
 * code with PassportHelper, and sendNotificationMail configures the injected JavaMailSenderImpl
 * from SystemTools mail settings on every call. generateContent renders the FreeMarker template
 * that loadTemplate loads when setFreemarkerConfiguration is called, which must happen before any
 * send. Failures are caught and reported as a false flag, which execute turns into entity "F".
 */
package com.norvevo.passport.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.passport.common.PassportHelper;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.ui.freemarker.FreeMarkerTemplateUtils;

public class SendEmailPlugin implements PluginConnector {
    private static final String DEFAULT_ENCODING = "UTF-8";

    private JavaMailSenderImpl mailSender;
	
    /**
     * Set once by loadTemplate and shared by every send; it stays null if loading throws.
     */
    private Template template;

    /**
     * 发送HTML邮件
     * @param userEmail     收件人(邮箱)
     * @param randNum       验证码
     * @return 是否发送成功
     */
    public boolean sendNotificationMail(String userEmail,String randNum) {
    	boolean flag = false;
    	// Settings are read on every call, so changes apply to the next mail; Integer.parseInt on
    	// a missing or non-numeric mail.port throws, and the generic catch turns that into a false
    	// result.
    	String fromEmail=SystemTools.getInstance().getValue("mail.username");
		String password = SystemTools.getInstance().getValue("mail.password");
		String protocol = SystemTools.getInstance().getValue("mail.transport.protocol");
		String host = SystemTools.getInstance().getValue("mail.host");
		String port = SystemTools.getInstance().getValue("mail.port");
		String subject = SystemTools.getInstance().getValue("mail.subject");
		
        try {
            // The one injected sender is reconfigured in place before each message.
            mailSender.setDefaultEncoding(DEFAULT_ENCODING);
            mailSender.setHost(host);
            mailSender.setPassword(password);
            mailSender.setPort(Integer.parseInt(port));
            mailSender.setProtocol(protocol);
            mailSender.setUsername(fromEmail);
            MimeMessage msg = mailSender.createMimeMessage();
            // true requests a multipart message.
            MimeMessageHelper helper = new MimeMessageHelper(msg, true, DEFAULT_ENCODING);

            String content = generateContent(userEmail,randNum);
            // An empty rendering, which generateContent returns when the template fails, stops the
            // send and leaves the result false.
            if (Validator.isNull(content)) {
                return flag;
            }

            helper.setFrom(fromEmail);
            helper.setTo(userEmail);
            helper.setSubject(subject);
            helper.setText(content,true);  // true,HTML格式

            mailSender.send(msg);
            flag = true;
        } catch (MessagingException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * Freemarker渲染HTML
     * @param userEmail         收件人(邮箱)
     * @param randNum           验证码
     * @return
     */
    private String generateContent(String userEmail,String randNum) {
        // Starts as "" so that template errors return an empty string rather than null; the model
        // gives the template userEmail, verCode and nowTime.
        String content="";
        try {
        	String nowTime=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        	
        	Map<String, String> context = new HashMap<String, String>();
        	context.put("userEmail", userEmail);
        	context.put("verCode", randNum);
        	context.put("nowTime", nowTime);
        	content = FreeMarkerTemplateUtils.processTemplateIntoString(template, context);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TemplateException e) {
            e.printStackTrace();
        }
        return content;
    }


    /**
     * 添加附件
     * @param attPath  附件路径
     * @return
     */

    private File generateAttachment(String attPath) {
        // Resolves a classpath resource to a File; returns null when the resource cannot be
        // resolved as a file, for example when it sits inside a jar.
        File file = null;
        try{
            Resource resource = new ClassPathResource(attPath);
            file=resource.getFile();
        }catch (IOException ex){
            ex.printStackTrace();
        }
        return file;
    }

	@Override
	public Object execute(ParamsVo vo) throws Exception {
		ResultEntity result = new ResultEntity();
		result.setResult("true");
		boolean flag = false;
		// The defaults describe failure, so only a successful send replaces them with the success
		// message and the generated code as entity.
		result.setMessage("发送失败");
		result.setEntity("F");
        String userEmail = (String) vo.getParams("userEmail");
        // The code is generated with length argument 6 before sending.
        String randNum = PassportHelper.getInstance().createRandomString(6);
        flag = sendNotificationMail(userEmail,randNum);
        if(flag){
        	result.setMessage("发送成功");
        	result.setEntity(randNum);
        }
		return result;
	}

    public void setMailSender(JavaMailSenderImpl mailSender) {
        this.mailSender = mailSender;
    }

    /**
     * The Configuration passed in is not read; the template is loaded from the ftl folder under
     * the class-loader path instead.
     */
    public void setFreemarkerConfiguration(Configuration freemarkerConfiguration) throws IOException {
    	loadTemplate();
    }
    private void loadTemplate(){
    	 // The folder name "ftl" is appended directly to the class-loader path string;
    	 // mailTemplate.ftl is read as UTF-8, and an IOException leaves template unset.
    	 File templateFile = new File(Validator.getClassLoaderPath()+"ftl");
    	try {
    	Configuration freemarker_cfg=new Configuration();
    	freemarker_cfg.setDirectoryForTemplateLoading(templateFile);
		freemarker_cfg.setEncoding(Locale.CHINA, DEFAULT_ENCODING); 
		template = freemarker_cfg.getTemplate("mailTemplate.ftl", DEFAULT_ENCODING);
		} catch (IOException e) {
		}
    	
    }
}
