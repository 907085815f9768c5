/*
 * Binds the shared manager contract, paging included, to LoginInfo entities.
 */
package com.norvevo.passport.manager;

import com.norvevo.passport.entity.LoginInfo;

public interface LoginInfoManager extends UnityBaseManager<LoginInfo>{

}
