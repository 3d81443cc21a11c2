/*
 * Holds a module parameter's value in four independent slots: boolean, double and int wrapper
 * objects and a plain String. No setter clears the others, so more than one slot can be non-null
 * at once, and a fresh instance has all four null.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

/**
 * The data of a module parameter: one of boolean, double, int or string data.
 */
public class ModuleParameterDataComplexType implements Serializable {

	private BooleanData _booleanData;

	private DoubleData _doubleData;

	private IntData _intData;

	private String _stringData;

	public ModuleParameterDataComplexType() {
		super();
	}

	public BooleanData getBooleanData() {
		return this._booleanData;
	}

	public void setBooleanData(final BooleanData booleanData) {
		this._booleanData = booleanData;
	}

	public DoubleData getDoubleData() {
		return this._doubleData;
	}

	public void setDoubleData(final DoubleData doubleData) {
		this._doubleData = doubleData;
	}

	public IntData getIntData() {
		return this._intData;
	}

	public void setIntData(final IntData intData) {
		this._intData = intData;
	}

	public String getStringData() {
		return this._stringData;
	}

	public void setStringData(final String stringData) {
		this._stringData = stringData;
	}
}
