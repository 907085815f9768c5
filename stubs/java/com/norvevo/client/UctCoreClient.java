/* Stand-in for the maker's library class com.norvevo.client.UctCoreClient: only the members the passport calls. */
package com.norvevo.client;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.database.constant.SpringContextLoader;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.entity.Act;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client of the user centre. This stand-in reads the rights (acts) of the users from the class-path
 * file uct-user-acts.properties, read again on each call: one line per user,
 * <code>user=/sysEname1,/sysEname2</code>, where user is the user's login name (userEname) or id
 * (userId). The user centre's users are the passport's UctUser rows: a user id with no line of its
 * own is looked up there (Spring bean "dataSource") and the line of its login name is used.
 */
public class UctCoreClient {

	/** The data file of this stand-in. */
	public static final String ACTS_FILE = "uct-user-acts.properties";

	private static final Logger log = LoggerFactory.getLogger(UctCoreClient.class);

	private UctCoreClient() {
	}

	/**
	 * The acts of a user.
	 *
	 * @param userId the user's id (or login name), as written in the data file
	 * @param type   the kind of acts ("0" = systems; this stand-in has only systems)
	 * @return result "true" and a List&lt;String&gt; of act names ("/" + sysEname) as entity; the
	 *         entity is null when the user centre does not know the user
	 */
	public static ResultEntity searchActListByUser(String userId, String type) {
		ResultEntity result = new ResultEntity();
		Properties file = load();
		List<String> acts = actsOf(file, userId);
		if (acts == null) {
			acts = actsOf(file, userEnameOf(userId));
		}
		result.setResult("true");
		result.setEntity(acts);
		result.setMessage(acts == null ? "unknown user" : "ok");
		return result;
	}

	/**
	 * The user as the user centre sees it after a single sign-on: login name, token and acts
	 * (empty when the user centre does not know the user).
	 */
	public static LoginUser getLoginUserFromUserCenterSso(String userEname, String tokenId) {
		LoginUser user = new LoginUser();
		user.setUserEname(userEname);
		user.setTokenId(tokenId);
		List<String> acts = actsOf(load(), userEname);
		if (acts != null) {
			for (String act : acts) {
				user.getActMap().put(act, new Act(act));
			}
		}
		return user;
	}

	/** The act names of the user's line in the data file, or null when there is no line. */
	private static List<String> actsOf(Properties file, String user) {
		if (user == null) {
			return null;
		}
		String line = file.getProperty(user.trim());
		if (line == null) {
			return null;
		}
		List<String> acts = new ArrayList<String>();
		for (String act : line.split(",")) {
			if (act.trim().length() > 0) {
				acts.add(act.trim());
			}
		}
		return acts;
	}

	/** The login name of the user of that id in the passport's user table, or null. */
	private static String userEnameOf(String userId) {
		Object dataSource = userId == null ? null : SpringContextLoader.getBean("dataSource");
		if (!(dataSource instanceof DataSource)) {
			return null;
		}
		try (Connection conn = ((DataSource) dataSource).getConnection();
				PreparedStatement st = conn.prepareStatement("select userEname from UctUser where userId = ?")) {
			st.setString(1, userId);
			try (ResultSet rs = st.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			log.warn("cannot read the user {}: {}", userId, e.getMessage());
			return null;
		}
	}

	private static Properties load() {
		Properties p = ConfigUtil.loadFile(ACTS_FILE);
		return p == null ? new Properties() : p;
	}
}
