/*
 * Holds the damcheck and automaticCorrection options as Strings with getters and setters. The
 * setters store any string, or null, as given; nothing in this class limits the values to a fixed
 * set.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

/**
 * Run options of the HBV adapter; each is "true", "false" or "ask".
 */
public class HbvVariablesComplexType implements Serializable {

	/**
	 * Null until setDamcheck is called.
	 */
	private String _damcheck;

	private String _automaticCorrection;

	public HbvVariablesComplexType() {
		super();
	}

	public String getDamcheck() {
		return this._damcheck;
	}

	public void setDamcheck(final String damcheck) {
		this._damcheck = damcheck;
	}

	public String getAutomaticCorrection() {
		return this._automaticCorrection;
	}

	public void setAutomaticCorrection(final String automaticCorrection) {
		this._automaticCorrection = automaticCorrection;
	}

}
