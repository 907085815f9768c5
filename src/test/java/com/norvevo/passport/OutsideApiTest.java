/*
 * Sends calls to the outside controller through MockMvc in each form it accepts: an XML body, the
 * same XML in the params field, plain form fields, and a JSON body on doInvoke. Each test checks
 * both the format of the answer and the ParamsVo that reached ssoService. A Recorder is put in
 * front of the controller's ssoService before each test and taken out after it. Every answer is
 * therefore the real service's refusal, while the parsed call can still be inspected. The last
 * test covers the access_token and authUrl endpoints of the same controller.
 */
package com.norvevo.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONObject;
import com.norvevo.api.api.ApiService;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.passport.controller.OutSideLoginAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.ReflectionTestUtils;

/** /passport/outside/*: calls parsed from XML, form fields or JSON, handed to ssoService (licence refusal). */
public class OutsideApiTest extends WebTestBase {

	/** Stands before a controller's ssoService: keeps the last ParamsVo and answers as the real one. */
	@SuppressWarnings("rawtypes")
	static final class Recorder implements ApiService {
		/**
		 * The controller and the real service are kept so that restore can put the original back.
		 * last is overwritten on each call, so assertions always see only the most recent call.
		 */
		private final Object controller;
		private final ApiService real;
		ParamsVo last;

		Recorder(Object controller) {
			this.controller = controller;
			this.real = (ApiService) ReflectionTestUtils.getField(controller, "ssoService");
			ReflectionTestUtils.setField(controller, "ssoService", this);
		}

		@Override
		public ResultEntity doService(ParamsVo vo) {
			last = vo;
			// Passing every call on to the real service means the tests check the refusal that
			// service actually gives.
			return real.doService(vo);
		}

		void restore() {
			ReflectionTestUtils.setField(controller, "ssoService", real);
		}
	}

	/**
	 * The real service answers each known method key in these tests with this message, so tests
	 * compare against it rather than against a success.
	 */
	private static final String REFUSED = "功能已停用或已删除！";

	private Recorder recorder;

	@Before
	public void record() {
		// The controller is looked up from the context on each run, so the Recorder wraps whatever
		// ssoService that bean holds at that moment.
		recorder = new Recorder(wac.getBean(OutSideLoginAction.class));
	}

	@After
	public void restore() {
		recorder.restore();
	}

	/** A call in the form SynInfoPlugin.pariseXml writes (indented, a Null element for an empty key). */
	private static String xmlCall(String methodCode) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<xml-body>\r\n    <Head>\r\n        <Version>1.0</Version>\r\n"
				+ "        <MethodCode>" + methodCode + "</MethodCode>\r\n        <BeanId>ssoService</BeanId>\r\n"
				+ "        <ParamType>xml</ParamType>\r\n    </Head>\r\n    <Body>\r\n        <userEname>someone</userEname>\r\n"
				+ "        <Null1>此值key为null或空格</Null1>\r\n    </Body>\r\n</xml-body>\r\n";
	}

	@Test
	public void xmlBodyIsParsedAndAnsweredInXmlOrJson() throws Exception {
		String xml = text(post("/passport/outside/doService.action").contentType(MediaType.TEXT_XML).content(xmlCall("userState")));
		// Without a ParamType parameter the answer comes back as XML, with a Message element. With
		// ParamType=json, the same kind of body gets a JSON answer whose key is the lowercase
		// message.
		assertTrue(xml, xml.startsWith("<?xml") && xml.contains("<Message>" + REFUSED + "</Message>"));
		assertEquals("userState", recorder.last.getMethodKey());
		assertEquals("someone", recorder.last.getParams("userEname"));

		// The doService/ path with a trailing slash is mapped as well as doService.action.
		JSONObject json = json(post("/passport/outside/doService/").param("ParamType", "json").contentType(MediaType.TEXT_XML)
				.content(xmlCall("userOwRegService")));
		assertEquals(REFUSED, json.getString("message"));
		assertEquals("userOwRegService", recorder.last.getMethodKey());
	}

	@Test
	public void paramsXmlAndFormFieldsAreParsedLikeABody() throws Exception {
		// The params field carries the same XML that would otherwise be the body, and it is parsed
		// the same way.
		JSONObject byParams = json(get("/passport/outside/doService/").param("params", xmlCall("userState")).param("ParamType", "json"));
		assertEquals(REFUSED, byParams.getString("message"));
		assertEquals("someone", recorder.last.getParams("userEname"));

		JSONObject byFields = json(post("/passport/outside/doService.action").param("MethodCode", "lastMsg")
				.param("userEname", "someone").param("ParamType", "json").param("tokenId", "t1"));
		assertEquals(REFUSED, byFields.getString("message"));
		assertEquals("lastMsg", recorder.last.getMethodKey());
		assertEquals("someone", recorder.last.getParams("userEname"));
		// The control fields MethodCode and ParamType are stripped from the params passed on. The
		// caller's address is added under Client-IP, and MockMvc's default remote address is
		// 127.0.0.1.
		assertFalse(recorder.last.getParams().containsKey("MethodCode") || recorder.last.getParams().containsKey("ParamType"));
		assertEquals("127.0.0.1", recorder.last.getParams("Client-IP"));
	}

	@Test
	public void doInvokeTakesTheMethodFromThePathAndTheParamsFromJson() throws Exception {
		JSONObject answer = json(post("/passport/outside/doInvoke/checkTokenId").param("ParamType", "json")
				.contentType(MediaType.APPLICATION_JSON).content("{\"tokenId\":\"t1\",\"Client-IP\":\"10.3.0.1\"}"));
		assertEquals(REFUSED, answer.getString("message"));
		assertEquals("checkTokenId", recorder.last.getMethodKey());
		assertEquals("t1", recorder.last.getParams("tokenId"));
		// A Client-IP given in the JSON body is passed on as given, not replaced by the request's
		// own address.
		assertEquals("10.3.0.1", recorder.last.getParams("Client-IP"));
		// Without ParamType=json, an unknown method key is answered in XML with entity F.
		String unknown = text(post("/passport/outside/doInvoke/noSuchKey").contentType(MediaType.APPLICATION_JSON).content("{}"));
		assertTrue(unknown, unknown.contains("<Entity>F</Entity>"));
	}

	@Test
	public void jsonpOnlyForAPlainCallbackName() throws Exception {
		// A plain callback name wraps the answer as cb_1(...). Note that the refusal reaches JSONP
		// as a generic flag/msg pair, not as the message field the JSON form carries.
		String refused = text(post("/passport/outside/doService.action").param("MethodCode", "userState").param("callback", "cb_1"));
		assertEquals("cb_1({\"flag\":\"F\",\"msg\":\"操作失败\"})", refused);
		String unknown = text(post("/passport/outside/doService.action").param("MethodCode", "noSuchKey").param("callback", "cb"));
		assertTrue(unknown, unknown.startsWith("cb({") && unknown.contains("\"entity\":\"F\""));
		// A callback name containing parentheses is not used: the answer falls back to XML, and
		// the name does not appear in it.
		String script = text(post("/passport/outside/doService.action").param("MethodCode", "userState").param("callback", "alert(1)"));
		assertTrue(script, script.startsWith("<?xml") && !script.contains("alert"));
	}

	@Test
	public void missingMethodIsRefusedAndLoginAnswersTheRefusal() throws Exception {
		// With no method code at all, the answer is XML with entity F and the not-found message.
		String empty = text(post("/passport/outside/doService.action"));
		assertTrue(empty, empty.contains("<Message>您访问的服务不存在或未启用</Message>") && empty.contains("<Entity>F</Entity>"));

		MockHttpServletResponse login = mvc.perform(post("/passport/outside/doService/").param("MethodCode", "login")
				.param("userEname", "someone").param("userPass", pass("pw1")).param("ParamType", "json")).andReturn().getResponse();
		assertEquals(REFUSED, JSONObject.parseObject(login.getContentAsString()).getString("message"));
		// A refused login sets no _uc.sso cookie.
		assertNull(login.getCookie("_uc.sso"));
	}

	@Test
	public void accessTokenAndAuthUrl() throws Exception {
		String user = register(unique("oa"), "pw1");
		String token = login(user, "pw1").getValue();
		// For a live token used as the code, access_token answers state 200 with the token. For an
		// unknown code it answers state 10001.
		JSONObject live = json(get("/passport/outside/access_token").param("code", token));
		assertEquals("200", live.getString("state"));
		assertEquals(token, live.getString("token"));
		assertEquals("10001", json(get("/passport/outside/access_token").param("code", "gone")).getString("state"));

		// go and sys default to the source address and the sysEname setting; the link passes login.action
		JSONObject answer = json(post("/passport/outside/authUrl").contentType(MediaType.APPLICATION_JSON)
				.content("{\"sourceUrl\":\"http://client.example\"}"));
		// The authUrl answer carries the link in msg, with go URL-encoded inside it.
		String link = answer.getString("msg");
		assertTrue(link, link.startsWith("http://localhost:8080/login.jsp?") && link.contains("&sys=passport&")
				&& link.contains("&go=http%3A%2F%2Fclient.example&"));
		// Following the link with linkLogin logs the user in, returns the go address as msg and
		// issues a tokenId.
		JSONObject login = json(ServiceApiTest.linkLogin(link, user, "pw1"));
		assertEquals("http://client.example", login.getString("msg"));
		assertNotNull(login.getString("tokenId"));
		// With no body the answer is F under the key falg, spelled as the controller writes it.
		assertEquals("F", json(post("/passport/outside/authUrl").contentType(MediaType.APPLICATION_JSON)).getString("falg"));
	}
}
