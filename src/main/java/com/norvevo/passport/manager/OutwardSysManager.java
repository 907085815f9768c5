/*
 * Binds the shared manager contract, paging included, to OutwardSys entities.
 */
package com.norvevo.passport.manager;

import com.norvevo.passport.entity.OutwardSys;

public interface OutwardSysManager extends UnityBaseManager<OutwardSys> {
	

}
