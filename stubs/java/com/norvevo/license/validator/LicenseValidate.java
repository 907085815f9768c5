/* Stand-in for the maker's library class com.norvevo.license.validator.LicenseValidate: only the members the passport calls. */
package com.norvevo.license.validator;

/**
 * The licence check. This stand-in has no licence to check and always refuses.
 */
public class LicenseValidate {

	private static final LicenseValidate instance = new LicenseValidate();

	private LicenseValidate() {
	}

	public static LicenseValidate getInstance() {
		return instance;
	}

	/** Always false: there is no licence. */
	public boolean isEffective() {
		return false;
	}
}
