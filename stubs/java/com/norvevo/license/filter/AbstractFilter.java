/* Stand-in for the maker's library class com.norvevo.license.filter.AbstractFilter: only the members the passport calls. */
package com.norvevo.license.filter;

import com.norvevo.license.validator.LicenseValidate;

import javax.servlet.Filter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A servlet filter that checks the licence when it starts. A refused licence is only logged; the
 * filter still works.
 */
public abstract class AbstractFilter implements Filter {

	private static final Logger licenceLog = LoggerFactory.getLogger(AbstractFilter.class);

	/** Asks the licence check and logs a warning when the licence is not effective. */
	protected void initLincense() {
		if (!LicenseValidate.getInstance().isEffective()) {
			licenceLog.warn("{}: no effective licence; licensed services answer with a refusal", getClass().getSimpleName());
		}
	}
}
