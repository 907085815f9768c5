/*
 * Binds the shared manager contract, paging included, to UctUser entities.
 */
package com.norvevo.passport.manager;

import com.norvevo.passport.entity.UctUser;

public interface UctUserManager extends UnityBaseManager<UctUser> {

}
