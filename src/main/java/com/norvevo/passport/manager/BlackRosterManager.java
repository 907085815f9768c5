/*
 * Binds the shared manager contract, paging included, to BlackRoster entities.
 */
package com.norvevo.passport.manager;

import com.norvevo.passport.entity.BlackRoster;

public interface BlackRosterManager extends UnityBaseManager<BlackRoster>{

}
