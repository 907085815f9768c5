/*
 * Stores a socket-protocol SynInfo record that points at a loopback listener, then runs
 * synInfoPlugin through SynInfoManager.execute for one user. A helper thread accepts one
 * connection, parses the XML and answers with the method code and user name, which the test
 * compares with the returned entity. Closing the listener then makes a second sync fail.
 */
package com.norvevo.passport;

import static org.junit.Assert.assertEquals;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.passport.entity.SynInfo;
import com.norvevo.passport.entity.UctUser;
import com.norvevo.passport.manager.SynInfoManager;
import com.norvevo.rpc.common.XMLMapParse;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Sync to a client system over a socket (the HTTP way is in SsoServicePluginsTest): the message
 * reaches the system's listener and its answer comes back.
 */
public class SyncTest extends WebTestBase {

	@Autowired
	private SynInfoManager synInfoManager;

	/**
	 * Builds the vo with the sync key, the system name and the user object, and casts execute's
	 * result.
	 */
	private ResultEntity sync(String sysEname, UctUser user) {
		ParamsVo<SynInfo> vo = new ParamsVo<SynInfo>();
		vo.setMethodKey("synInfoPlugin");
		vo.setParams("sysEname", sysEname);
		vo.setParams("user", user);
		return (ResultEntity) synInfoManager.execute(vo);
	}

	@Test
	public void socketSyncGetsTheSystemsAnswer() throws Exception {
		// Port 0 and a backlog of 1 on loopback; try-with-resources closes the listener even if an
		// assertion fails.
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread system = new Thread(() -> {
				try (Socket socket = listener.accept()) {
					Map<String, Object> head = new HashMap<String, Object>();
					Map<String, Object> body = new HashMap<String, Object>();
					// toString reads to the end of the stream before the answer is built and
					// written.
					XMLMapParse.instance().xmlGetData(IOUtils.toString(socket.getInputStream(), StandardCharsets.UTF_8), head, body);
					String answer = "<xml-body><Head><Result>true</Result></Head><Body><Entity>" + head.get("MethodCode") + " "
							+ body.get("userEname") + "</Entity></Body></xml-body>";
					OutputStream out = socket.getOutputStream();
					out.write(answer.getBytes(StandardCharsets.UTF_8));
				} catch (Exception e) {
					// the test sees no answer
				}
			});
			system.start();
			SynInfo syn = new SynInfo();
			syn.setSysEname(unique("sock"));
			syn.setSynUseAgree("socket");
			syn.setSynSeraddr("127.0.0.1");
			syn.setSynSockport(String.valueOf(listener.getLocalPort()));
			synInfoManager.saveInfo(vo(syn));

			UctUser user = new UctUser();
			user.setUserEname(unique("synced"));
			ResultEntity result = sync(syn.getSysEname(), user);
			assertEquals("发送成功", result.getMessage());
			// The echoed entity shows the sync sent method code userOwRegService and the user's
			// name.
			assertEquals("userOwRegService " + user.getUserEname(), result.getEntity());
			// Waits at most 5 seconds for the helper thread.
			system.join(5000);

			listener.close();
			// With the listener closed, the same record gives the send-failed message.
			assertEquals("发送失败或客户端为异常", sync(syn.getSysEname(), user).getMessage());
		}
	}
}
