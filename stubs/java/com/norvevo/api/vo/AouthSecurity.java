/* Stand-in for the maker's library class com.norvevo.api.vo.AouthSecurity: only the members the passport calls. */
package com.norvevo.api.vo;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a handler method that needs a logged-in user.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AouthSecurity {
}
