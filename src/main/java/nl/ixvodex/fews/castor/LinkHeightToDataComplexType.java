/*
 * Holds the settings that link a height to a data value: a ScadaVariableComplexType variable,
 * lower and upper data limits as float, lower and upper height limits as double, and an anchor
 * point. Castor handles marshal, unmarshal and validation. Each of the four limits has a has-flag
 * that its setter raises. There is no delete method, so once a limit is set its flag stays true
 * for the life of the object.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

import nl.ixvodex.fews.castor.types.LinkHeightToDataAnchorPointEnumStringType;

public class LinkHeightToDataComplexType implements Serializable {
	private nl.ixvodex.fews.castor.ScadaVariableComplexType _variable;
	/**
	 * Data limits are float while height limits are double, so a data limit set to 0.1 reads back
	 * with float precision, not as the double 0.1.
	 */
	private float _dataLowerLimit;
	/**
	 * False until setDataLowerLimit is called; until then getDataLowerLimit returns 0.0f, so only
	 * the flag tells whether a limit exists.
	 */
	private boolean _has_dataLowerLimit;
	private float _dataUpperLimit;
	private boolean _has_dataUpperLimit;
	/**
	 * Like the data limits, an unset height limit reads 0.0, and only hasHeightLowerLimit tells it
	 * apart from a set 0.0.
	 */
	private double _heightLowerLimit;
	private boolean _has_heightLowerLimit;
	private double _heightUpperLimit;
	private boolean _has_heightUpperLimit;
	private LinkHeightToDataAnchorPointEnumStringType _anchorPoint;

	public LinkHeightToDataAnchorPointEnumStringType getAnchorPoint() {
		return _anchorPoint;
	}

	public float getDataLowerLimit() {
		return _dataLowerLimit;
	}

	public float getDataUpperLimit() {
		return _dataUpperLimit;
	}

	public double getHeightLowerLimit() {
		return _heightLowerLimit;
	}

	public double getHeightUpperLimit() {
		return _heightUpperLimit;
	}

	public nl.ixvodex.fews.castor.ScadaVariableComplexType getVariable() {
		return _variable;
	}

	public boolean hasDataLowerLimit() {
		return _has_dataLowerLimit;
	}

	public boolean hasDataUpperLimit() {
		return _has_dataUpperLimit;
	}

	public boolean hasHeightLowerLimit() {
		return _has_heightLowerLimit;
	}

	public boolean hasHeightUpperLimit() {
		return _has_heightUpperLimit;
	}

	public boolean isValid() {
		try {
			this.validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			// Only ValidationException becomes false; any other exception from validate reaches
			// the caller.
			return false;
		}
		return true;
	}

	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public void setAnchorPoint(final LinkHeightToDataAnchorPointEnumStringType anchorPoint) {
		_anchorPoint = anchorPoint;
	}

	public void setDataLowerLimit(final float dataLowerLimit) {
		_dataLowerLimit = dataLowerLimit;
		_has_dataLowerLimit = true;
	}

	public void setDataUpperLimit(final float dataUpperLimit) {
		_dataUpperLimit = dataUpperLimit;
		_has_dataUpperLimit = true;
	}

	public void setHeightLowerLimit(final double heightLowerLimit) {
		_heightLowerLimit = heightLowerLimit;
		_has_heightLowerLimit = true;
	}

	public void setHeightUpperLimit(final double heightUpperLimit) {
		_heightUpperLimit = heightUpperLimit;
		_has_heightUpperLimit = true;
	}

	public void setVariable(final nl.ixvodex.fews.castor.ScadaVariableComplexType variable) {
		_variable = variable;
	}

	public static nl.ixvodex.fews.castor.LinkHeightToDataComplexType unmarshalLinkHeightToDataComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// A new instance is read from the XML, so any limit missing from the XML keeps its
		// has-flag false.
		return (nl.ixvodex.fews.castor.LinkHeightToDataComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LinkHeightToDataComplexType.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
