/*
 * Holds display settings for one parameter and converts itself to and from XML with Castor. The
 * settings are identifiers, a qualifier id list, ensemble data, colour, line style and width,
 * marker size, bounds, precision, scale unit, inversion, step, a time span and two nested objects.
 * Each optional primitive value pairs with a has flag: its setter stores the value and raises the
 * flag, and its delete method lowers the flag only. Its getter returns the stored value whatever
 * the flag says, so callers must check hasX before trusting getX. Reference-typed settings have no
 * flag. The qualifier id list is created once in the constructor and shared by all its list
 * methods.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType;

public class ParameterDisplayOptionsComplexType implements java.io.Serializable {
    /**
     * Reference field with no has flag; stays null until setDisplayOptionsSequence is called.
     */
    private DisplayOptionsSequence _displayOptionsSequence;

		
	private String _id;

	private String _name;

	private boolean _equidistant;

	/**
	 * Raised by setEquidistant and lowered by deleteEquidistant; it shows whether _equidistant was
	 * assigned, which a false value alone cannot.
	 */
	private boolean _has_equidistant;

	private ArrayList _qualifierIdList;

	private String _ensembleId;

	/**
	 * Holds 0 until set; hasEnsembleMemberIndex is what tells a stored 0 apart from no value at
	 * all.
	 */
	private int _ensembleMemberIndex;

	private boolean _has_ensembleMemberIndex;

	private String _preferredColor;

	private ChartLineStyleEnumStringType _lineStyle;

	private double _lineWidth;

	private boolean _has_lineWidth;

	private ParameterDisplayOptionsComplexTypeChoice _parameterDisplayOptionsComplexTypeChoice;

	private int _markerSize;

	private boolean _has_markerSize;

	private double _min;

	private boolean _has_min;

	private double _max;

	private boolean _has_max;

	/**
	 * Precision starts at 3 while _has_precision starts false, so a new instance returns 3 from
	 * getPrecision and false from hasPrecision.
	 */
	private int _precision = 3;

	private boolean _has_precision;

	private double _scaleUnit;

	private boolean _has_scaleUnit;

	private boolean _inverted;

	private boolean _has_inverted;

	/**
	 * Starts false with _has_step also false, so getStep reads false on a new instance even though
	 * no step was ever set.
	 */
	private boolean _step = false;

	private boolean _has_step;

	private TimeSpanComplexType _maxTimeSpan;

	public ParameterDisplayOptionsComplexType() {
		super();
		this._qualifierIdList = new ArrayList();
	}

	public void addQualifierId(java.lang.String vQualifierId)
			throws java.lang.IndexOutOfBoundsException {
		_qualifierIdList.add(vQualifierId);
	}

	public void addQualifierId(int index, java.lang.String vQualifierId)
			throws java.lang.IndexOutOfBoundsException {
		// ArrayList accepts indexes 0 to size; index equal to size appends, anything outside
		// throws IndexOutOfBoundsException.
		_qualifierIdList.add(index, vQualifierId);
	}

	public void clearQualifierId() {
		_qualifierIdList.clear();
	}

	/**
	 * Only lowers the flag: after setEnsembleMemberIndex(4) and this call, getEnsembleMemberIndex
	 * still returns 4 while hasEnsembleMemberIndex returns false.
	 */
	public void deleteEnsembleMemberIndex() {
		this._has_ensembleMemberIndex = false;
	}

	public void deleteEquidistant() {
		this._has_equidistant = false;
	}

	public void deleteInverted() {
		this._has_inverted = false;
	}

	public void deleteLineWidth() {
		this._has_lineWidth = false;
	}

	public void deleteMarkerSize() {
		this._has_markerSize = false;
	}

	public void deleteMax() {
		this._has_max = false;
	}

	public void deleteMin() {
		this._has_min = false;
	}

	/**
	 * getPrecision keeps returning the last stored value after this, or 3 if setPrecision was
	 * never called.
	 */
	public void deletePrecision() {
		this._has_precision = false;
	}

	public void deleteScaleUnit() {
		this._has_scaleUnit = false;
	}

	public void deleteStep() {
		this._has_step = false;
	}

	/**
	 * The enumeration walks the live list, so changing the qualifier ids while it is in use makes
	 * the ArrayList iterator fail on its next step.
	 */
	public java.util.Enumeration enumerateQualifierId() {
		return new org.exolab.castor.util.IteratorEnumeration(_qualifierIdList
				.iterator());
	}

	public java.lang.String getEnsembleId() {
		return this._ensembleId;
	}

	public int getEnsembleMemberIndex() {
		return this._ensembleMemberIndex;
	}

	/**
	 * Returns the stored value even when hasEquidistant is false, in which case it is the default
	 * false.
	 */
	public boolean getEquidistant() {
		return this._equidistant;
	}

	public java.lang.String getId() {
		return this._id;
	}

	public boolean getInverted() {
		return this._inverted;
	}

	public ChartLineStyleEnumStringType getLineStyle() {
		return this._lineStyle;
	}

	public double getLineWidth() {
		return this._lineWidth;
	}

	public int getMarkerSize() {
		return this._markerSize;
	}

	public double getMax() {
		return this._max;
	}

	public TimeSpanComplexType getMaxTimeSpan() {
		return this._maxTimeSpan;
	}

	public double getMin() {
		return this._min;
	}

	public java.lang.String getName() {
		return this._name;
	}

	public ParameterDisplayOptionsComplexTypeChoice getParameterDisplayOptionsComplexTypeChoice() {
		return this._parameterDisplayOptionsComplexTypeChoice;
	}

	public int getPrecision() {
		return this._precision;
	}

	public java.lang.String getPreferredColor() {
		return this._preferredColor;
	}

	/**
	 * Negative indexes are rejected here; any other index outside the list also ends in
	 * IndexOutOfBoundsException.
	 */
	public java.lang.String getQualifierId(int index)
			throws java.lang.IndexOutOfBoundsException {
		if (index >= 0 && index <= _qualifierIdList.size()) {
			return (String) _qualifierIdList.get(index);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Returns a new array of the current ids; since Strings cannot change, editing the array never
	 * affects this object.
	 */
	public java.lang.String[] getQualifierId() {
		int size = _qualifierIdList.size();
		String[] mArray = new String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (String) _qualifierIdList.get(index);
		}
		return mArray;
	}

	public int getQualifierIdCount() {
		return _qualifierIdList.size();
	}

	public double getScaleUnit() {
		return this._scaleUnit;
	}

	public boolean getStep() {
		return this._step;
	}

	public boolean hasEnsembleMemberIndex() {
		return this._has_ensembleMemberIndex;
	}

	public boolean hasEquidistant() {
		return this._has_equidistant;
	}

	public boolean hasInverted() {
		return this._has_inverted;
	}

	public boolean hasLineWidth() {
		return this._has_lineWidth;
	}

	public boolean hasMarkerSize() {
		return this._has_markerSize;
	}

	public boolean hasMax() {
		return this._has_max;
	}

	public boolean hasMin() {
		return this._has_min;
	}

	public boolean hasPrecision() {
		return this._has_precision;
	}

	public boolean hasScaleUnit() {
		return this._has_scaleUnit;
	}

	public boolean hasStep() {
		return this._has_step;
	}

	/**
	 * Only ValidationException becomes false; any other exception from validate still propagates.
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Removes just the first id equal to the argument by String.equals, so matching is
	 * case-sensitive; returns false when none matches.
	 */
	public boolean removeQualifierId(java.lang.String vQualifierId) {
		boolean removed = _qualifierIdList.remove(vQualifierId);
		return removed;
	}

	public void setEnsembleId(java.lang.String ensembleId) {
		this._ensembleId = ensembleId;
	}

	public void setEnsembleMemberIndex(int ensembleMemberIndex) {
		this._ensembleMemberIndex = ensembleMemberIndex;
		this._has_ensembleMemberIndex = true;
	}

	public void setEquidistant(boolean equidistant) {
		this._equidistant = equidistant;
		this._has_equidistant = true;
	}

	public void setId(java.lang.String id) {
		this._id = id;
	}

	public void setInverted(boolean inverted) {
		this._inverted = inverted;
		this._has_inverted = true;
	}

	public void setLineStyle(ChartLineStyleEnumStringType lineStyle) {
		this._lineStyle = lineStyle;
	}

	public void setLineWidth(double lineWidth) {
		this._lineWidth = lineWidth;
		this._has_lineWidth = true;
	}

	public void setMarkerSize(int markerSize) {
		this._markerSize = markerSize;
		this._has_markerSize = true;
	}

	/**
	 * Stores the bound and raises _has_max; no check against _min is made here.
	 */
	public void setMax(double max) {
		this._max = max;
		this._has_max = true;
	}

	public void setMaxTimeSpan(TimeSpanComplexType maxTimeSpan) {
		this._maxTimeSpan = maxTimeSpan;
	}

	public void setMin(double min) {
		this._min = min;
		this._has_min = true;
	}

	public void setName(java.lang.String name) {
		this._name = name;
	}

	public void setParameterDisplayOptionsComplexTypeChoice(
			ParameterDisplayOptionsComplexTypeChoice parameterDisplayOptionsComplexTypeChoice) {
		this._parameterDisplayOptionsComplexTypeChoice = parameterDisplayOptionsComplexTypeChoice;
	}

	public void setPrecision(int precision) {
		this._precision = precision;
		this._has_precision = true;
	}

	public void setPreferredColor(java.lang.String preferredColor) {
		this._preferredColor = preferredColor;
	}

	public void setQualifierId(int index, java.lang.String vQualifierId)
			throws java.lang.IndexOutOfBoundsException {
		if (index >= 0 && index <= _qualifierIdList.size()) {
			_qualifierIdList.set(index, vQualifierId);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Replaces the ids with the array's in order; a null array throws NullPointerException after
	 * the list has already been cleared.
	 */
	public void setQualifierId(java.lang.String[] qualifierIdArray) {
		_qualifierIdList.clear();
		for (int i = 0; i < qualifierIdArray.length; i++) {
			_qualifierIdList.add(qualifierIdArray[i]);
		}
	}

	public void setScaleUnit(double scaleUnit) {
		this._scaleUnit = scaleUnit;
		this._has_scaleUnit = true;
	}

	public void setStep(boolean step) {
		this._step = step;
		this._has_step = true;
	}

	/**
	 * Castor reads XML from the reader and builds a new instance of this class; failures surface
	 * as MarshalException or ValidationException.
	 */
	public static nl.ixvodex.fews.castor.ParameterDisplayOptionsComplexType unmarshalParameterDisplayOptionsComplexType(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.ParameterDisplayOptionsComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.ParameterDisplayOptionsComplexType.class,
						reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}


    /**
     * No has flag backs this value; null means it was never set or was set to null.
     */
    public DisplayOptionsSequence getDisplayOptionsSequence() {
        return this._displayOptionsSequence;
    }


    public void setDisplayOptionsSequence(final DisplayOptionsSequence displayOptionsSequence) {
        this._displayOptionsSequence = displayOptionsSequence;
    }

}
