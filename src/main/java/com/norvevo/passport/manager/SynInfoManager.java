/*
 * Binds the shared manager contract, paging included, to SynInfo entities.
 */
package com.norvevo.passport.manager;

import com.norvevo.passport.entity.SynInfo;

public interface SynInfoManager extends UnityBaseManager<SynInfo> {
	

}
