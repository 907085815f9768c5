/* Stand-in for the maker's library class com.norvevo.api.manager.PluginConnector: only the members the passport calls. */
package com.norvevo.api.manager;

import com.norvevo.api.vo.ParamsVo;

/**
 * A plug-in that a manager or service runs for one method key.
 */
@SuppressWarnings("rawtypes")
public interface PluginConnector {

	Object execute(ParamsVo vo) throws Exception;
}
