/*
 * Holds the settings of one time series set as a Castor-bound Java bean that can be written to and
 * read from XML. Single values sit in plain fields with getters and setters, while the domain
 * parameter ids and qualifier ids are String lists with append, insert, replace, remove and copy
 * accessors. Numeric settings stored as primitives carry a companion has flag, because a primitive
 * cannot be null. Groups of related elements live in separate holder objects. The marshal methods,
 * the static unmarshal method and validate each hand the whole object to Castor's Marshaller,
 * Unmarshaller or Validator.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;
import java.util.Enumeration;

import nl.ixvodex.fews.castor.types.TimeSeriesReadWriteModeEnumStringType;
import nl.ixvodex.fews.castor.types.TimeSeriesTypeEnumStringType;
import nl.ixvodex.fews.castor.types.TimeSeriesValueTypeEnumStringType;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class TimeSeriesSetComplexType implements java.io.Serializable {
    private TimeSpanComplexType _externalForecastMaxAge;


	private String _description;
	/**
	 * Starts null; when set it carries the module instance id list and the module instance set and
	 * filter set ids held by TimeSeriesSetComplexTypeChoice.
	 */
	private TimeSeriesSetComplexTypeChoice _timeSeriesSetComplexTypeChoice;
	private TimeSeriesValueTypeEnumStringType _valueType;
	private String _parameterId;
	/**
	 * Both lists are raw ArrayLists that only the String accessors below fill, which is why every
	 * read casts back to String; duplicate and null entries are accepted.
	 */
	private ArrayList _domainParameterIdList = new ArrayList();
	private ArrayList _qualifierIdList = new ArrayList();
	private TimeSeriesSetComplexTypeSequence _timeSeriesSetComplexTypeSequence;
	/**
	 * Starts null; when set it carries the location id list and the location set and chainage
	 * location set ids held by TimeSeriesSetComplexTypeChoice2.
	 */
	private TimeSeriesSetComplexTypeChoice2 _timeSeriesSetComplexTypeChoice2;
	private TimeSeriesTypeEnumStringType _timeSeriesType;
	private TimeStepComplexType _timeStep;
	private RelativePeriodComplexType _aggregationPeriod;
	private CalendarTimeSpanComplexType _cycle;
	/**
	 * Its Castor descriptor is built as a choice compositor with two single-valued elements,
	 * relativeViewPeriod and relativeForecastPeriod, both of type
	 * TimeSeriesSetRelativePeriodComplexType in the same namespace.
	 */
	private TimeSeriesSetComplexTypeChoice3 _timeSeriesSetComplexTypeChoice3;
	private ExternalForecastSearchChoice _externalForecastSearchChoice;
	private TimeStepComplexType _externalForecastSearchTimeStep;
	private TimeStepComplexType _externalForecastTimeCardinalTimeStep;
	private String _qualifierAggregation;
	private TimeSeriesReadWriteModeEnumStringType _readWriteMode;
	/**
	 * An int always holds some number, so _has_synchLevel records whether it was actually set; a
	 * stored 0 alone cannot tell an explicit zero from no value.
	 */
	private int _synchLevel;
	private boolean _has_synchLevel;
	private CalendarTimeSpanComplexType _expiryTime;
	private TimeShiftComplexType _delay;
	/**
	 * The same value and flag pairing is used for the multiplier, divider and incrementer; each
	 * float is 0.0f until its setter runs.
	 */
	private float _multiplier;
	private boolean _has_multiplier;
	private float _divider;
	private boolean _has_divider;
	private float _incrementer;
	private boolean _has_incrementer;
	private String _ensembleId;
	private TimeSeriesSetComplexTypeChoice4 _timeSeriesSetComplexTypeChoice4;
	private String _visibilityControllingFlagSourceColumnId;
	private String _onlyReliableFlagSourceColumnId;

	public TimeSeriesSetComplexType() {
		super();
	}

	/**
	 * Appends at the end; ArrayList.add with one argument does not throw IndexOutOfBoundsException
	 * despite the throws clause.
	 */
	public void addDomainParameterId(String vDomainParameterId)
	throws IndexOutOfBoundsException {
		_domainParameterIdList.add(vDomainParameterId);
	}

	/**
	 * ArrayList accepts insert positions 0 through size inclusive and shifts later entries right;
	 * with two ids, index 2 appends and index 3 throws IndexOutOfBoundsException.
	 */
	public void addDomainParameterId(int index, String vDomainParameterId)
	throws IndexOutOfBoundsException {
		_domainParameterIdList.add(index, vDomainParameterId);
	}

	public void addQualifierId(String vQualifierId)
	throws IndexOutOfBoundsException {
		_qualifierIdList.add(vQualifierId);
	}

	public void addQualifierId(int index, String vQualifierId)
	throws IndexOutOfBoundsException {
		_qualifierIdList.add(index, vQualifierId);
	}

	public void clearDomainParameterId() {
		_domainParameterIdList.clear();
	}

	public void clearQualifierId() {
		_qualifierIdList.clear();
	}

	/**
	 * The enumeration wraps an iterator over the live list, not a copy, so adding or removing ids
	 * while enumerating goes against the ArrayList iterator rules.
	 */
	public Enumeration enumerateDomainParameterId() {
		return new org.exolab.castor.util.IteratorEnumeration(_domainParameterIdList.iterator());
	}

	public Enumeration enumerateQualifierId() {
		return new org.exolab.castor.util.IteratorEnumeration(_qualifierIdList.iterator());
	}

	public RelativePeriodComplexType getAggregationPeriod() {
		return this._aggregationPeriod;
	}

	public CalendarTimeSpanComplexType getCycle() {
		return this._cycle;
	}

	public TimeShiftComplexType getDelay() {
		return this._delay;
	}

	public String getDescription() {
		return this._description;
	}

	public float getDivider() {
		return this._divider;
	}

	/**
	 * The raw list returns Object, so the entry is cast back to String.
	 */
	public String getDomainParameterId(int index)
	throws IndexOutOfBoundsException {
		if (index < 0 || index > _domainParameterIdList.size()) {
			throw new IndexOutOfBoundsException();
		}
		return (String) _domainParameterIdList.get(index);
	}

	/**
	 * Builds a new array of exactly size entries in list order; an empty list yields a zero-length
	 * array, never null, and editing the array leaves the list as it was.
	 */
	public String[] getDomainParameterId() {
		int size = _domainParameterIdList.size();
		String[] mArray = new String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (String) _domainParameterIdList.get(index);
		}
		return mArray;
	}

	public int getDomainParameterIdCount() {
		return _domainParameterIdList.size();
	}

	public String getEnsembleId() {
		return this._ensembleId;
	}

	public CalendarTimeSpanComplexType getExpiryTime() {
		return this._expiryTime;
	}

	public ExternalForecastSearchChoice getExternalForecastSearchChoice() {
		return this._externalForecastSearchChoice;
	}

	public TimeStepComplexType getExternalForecastSearchTimeStep() {
		return this._externalForecastSearchTimeStep;
	}

	public TimeStepComplexType getExternalForecastTimeCardinalTimeStep() {
		return this._externalForecastTimeCardinalTimeStep;
	}

	public float getIncrementer() {
		return this._incrementer;
	}

	public float getMultiplier() {
		return this._multiplier;
	}

	public String getOnlyReliableFlagSourceColumnId() {
		return this._onlyReliableFlagSourceColumnId;
	}

	public String getParameterId() {
		return this._parameterId;
	}

	public String getQualifierAggregation() {
		return this._qualifierAggregation;
	}

	public String getQualifierId(int index)
	throws IndexOutOfBoundsException {
		if (index < 0 || index > _qualifierIdList.size()) {
			throw new IndexOutOfBoundsException();
		}
		return (String) _qualifierIdList.get(index);
	}

	public String[] getQualifierId() {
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

	public TimeSeriesReadWriteModeEnumStringType getReadWriteMode() {
		return this._readWriteMode;
	}

	/**
	 * Returns 0 when no level was ever set, and after deleteSynchLevel still returns the last
	 * stored level, so callers need hasSynchLevel to know whether the number is meaningful.
	 */
	public int getSynchLevel() {
		return this._synchLevel;
	}

	public TimeSeriesSetComplexTypeChoice getTimeSeriesSetComplexTypeChoice() {
		return this._timeSeriesSetComplexTypeChoice;
	}

	public TimeSeriesSetComplexTypeChoice2 getTimeSeriesSetComplexTypeChoice2() {
		return this._timeSeriesSetComplexTypeChoice2;
	}

	public TimeSeriesSetComplexTypeChoice3 getTimeSeriesSetComplexTypeChoice3() {
		return this._timeSeriesSetComplexTypeChoice3;
	}

	public TimeSeriesSetComplexTypeChoice4 getTimeSeriesSetComplexTypeChoice4() {
		return this._timeSeriesSetComplexTypeChoice4;
	}

	public TimeSeriesSetComplexTypeSequence getTimeSeriesSetComplexTypeSequence() {
		return this._timeSeriesSetComplexTypeSequence;
	}

	public TimeSeriesTypeEnumStringType getTimeSeriesType() {
		return this._timeSeriesType;
	}

	public TimeStepComplexType getTimeStep() {
		return this._timeStep;
	}

	public TimeSeriesValueTypeEnumStringType getValueType() {
		return this._valueType;
	}

	public String getVisibilityControllingFlagSourceColumnId() {
		return this._visibilityControllingFlagSourceColumnId;
	}

	/**
	 * Runs the full validate and turns only a ValidationException into false; any other exception
	 * raised during validation still propagates.
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Both marshal overloads pass this object to Castor's static Marshaller, which writes it out
	 * as XML to the given Writer or SAX ContentHandler.
	 */
	public void marshal(java.io.Writer out)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler)
	throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * ArrayList.remove drops only the first entry equal to the argument and returns false when
	 * none matches; for [a, b, a], removing a leaves [b, a].
	 */
	public boolean removeDomainParameterId(String vDomainParameterId) {
		boolean removed = _domainParameterIdList.remove(vDomainParameterId);
		return removed;
	}

	public boolean removeQualifierId(String vQualifierId) {
		boolean removed = _qualifierIdList.remove(vQualifierId);
		return removed;
	}

	public void setAggregationPeriod(RelativePeriodComplexType aggregationPeriod) {
		this._aggregationPeriod = aggregationPeriod;
	}

	public void setCycle(CalendarTimeSpanComplexType cycle) {
		this._cycle = cycle;
	}

	public void setDelay(TimeShiftComplexType delay) {
		this._delay = delay;
	}

	public void setDescription(String description) {
		this._description = description;
	}

	/**
	 * Setting the flag here means even an explicit 0.0f counts as present; hasDivider then reports
	 * true until deleteDivider clears it.
	 */
	public void setDivider(float divider) {
		this._divider = divider;
		this._has_divider = true;
	}

	/**
	 * Replaces the entry in place rather than inserting, so the count stays the same.
	 */
	public void setDomainParameterId(int index, String vDomainParameterId) throws IndexOutOfBoundsException {
		if (index < 0 || index > _domainParameterIdList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_domainParameterIdList.set(index, vDomainParameterId);
	}

	/**
	 * Replaces the whole list: it clears first, then copies the array entries in order, keeping no
	 * reference to the array. An empty array leaves the list empty, and a null array throws
	 * NullPointerException only after the list has already been cleared.
	 */
	public void setDomainParameterId(String[] vDomainParameterIdArray) {
		_domainParameterIdList.clear();
		for (int i = 0; i < vDomainParameterIdArray.length; i++) {
			_domainParameterIdList.add(vDomainParameterIdArray[i]);
		}
	}

	public void setEnsembleId(String ensembleId) {
		this._ensembleId = ensembleId;
	}

	public void setExpiryTime(CalendarTimeSpanComplexType expiryTime) {
		this._expiryTime = expiryTime;
	}

	public void setExternalForecastSearchChoice(ExternalForecastSearchChoice externalForecastSearchChoice) {
		this._externalForecastSearchChoice = externalForecastSearchChoice;
	}

	public void setExternalForecastSearchTimeStep(TimeStepComplexType externalForecastSearchTimeStep) {
		this._externalForecastSearchTimeStep = externalForecastSearchTimeStep;
	}

	public void setExternalForecastTimeCardinalTimeStep(TimeStepComplexType externalForecastTimeCardinalTimeStep) {
		this._externalForecastTimeCardinalTimeStep = externalForecastTimeCardinalTimeStep;
	}

	public void setIncrementer(float incrementer) {
		this._incrementer = incrementer;
		this._has_incrementer = true;
	}

	public void setMultiplier(float multiplier) {
		this._multiplier = multiplier;
		this._has_multiplier = true;
	}

	public void setOnlyReliableFlagSourceColumnId(String onlyReliableFlagSourceColumnId) {
		this._onlyReliableFlagSourceColumnId = onlyReliableFlagSourceColumnId;
	}

	public void setParameterId(String parameterId) {
		this._parameterId = parameterId;
	}

	public void setQualifierAggregation(String qualifierAggregation) {
		this._qualifierAggregation = qualifierAggregation;
	}

	public void setQualifierId(int index, String vQualifierId) throws IndexOutOfBoundsException {
		if (index < 0 || index > _qualifierIdList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_qualifierIdList.set(index, vQualifierId);
	}

	public void setQualifierId(String[] vQualifierIdArray) {
		_qualifierIdList.clear();
		for (int i = 0; i < vQualifierIdArray.length; i++) {
			_qualifierIdList.add(vQualifierIdArray[i]);
		}
	}

	public void setReadWriteMode(TimeSeriesReadWriteModeEnumStringType readWriteMode) {
		this._readWriteMode = readWriteMode;
	}

	/**
	 * Like the float setters, it marks the level as present, so hasSynchLevel is true afterwards.
	 */
	public void setSynchLevel(int synchLevel) {
		this._synchLevel = synchLevel;
		this._has_synchLevel = true;
	}

	public void setTimeSeriesSetComplexTypeChoice(TimeSeriesSetComplexTypeChoice timeSeriesSetComplexTypeChoice) {
		this._timeSeriesSetComplexTypeChoice = timeSeriesSetComplexTypeChoice;
	}

	public void setTimeSeriesSetComplexTypeChoice2(TimeSeriesSetComplexTypeChoice2 timeSeriesSetComplexTypeChoice2) {
		this._timeSeriesSetComplexTypeChoice2 = timeSeriesSetComplexTypeChoice2;
	}

	public void setTimeSeriesSetComplexTypeChoice3(TimeSeriesSetComplexTypeChoice3 timeSeriesSetComplexTypeChoice3) {
		this._timeSeriesSetComplexTypeChoice3 = timeSeriesSetComplexTypeChoice3;
	}

	public void setTimeSeriesSetComplexTypeChoice4(TimeSeriesSetComplexTypeChoice4 timeSeriesSetComplexTypeChoice4) {
		this._timeSeriesSetComplexTypeChoice4 = timeSeriesSetComplexTypeChoice4;
	}

	public void setTimeSeriesSetComplexTypeSequence(TimeSeriesSetComplexTypeSequence timeSeriesSetComplexTypeSequence) {
		this._timeSeriesSetComplexTypeSequence = timeSeriesSetComplexTypeSequence;
	}

	public void setTimeSeriesType(TimeSeriesTypeEnumStringType timeSeriesType) {
		this._timeSeriesType = timeSeriesType;
	}

	public void setTimeStep(TimeStepComplexType timeStep) {
		this._timeStep = timeStep;
	}

	public void setValueType(TimeSeriesValueTypeEnumStringType valueType) {
		this._valueType = valueType;
	}

	public void setVisibilityControllingFlagSourceColumnId(String visibilityControllingFlagSourceColumnId) {
		this._visibilityControllingFlagSourceColumnId = visibilityControllingFlagSourceColumnId;
	}

	/**
	 * Castor's Unmarshaller builds a new instance of the class passed in from the XML read from
	 * reader, so the cast matches that class argument.
	 */
	public static TimeSeriesSetComplexType unmarshalTimeSeriesSetComplexType(java.io.Reader reader)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (TimeSeriesSetComplexType) Unmarshaller.unmarshal(TimeSeriesSetComplexType.class, reader);
	}

	/**
	 * A fresh Validator is made on each call and checks this object against the rules Castor holds
	 * for its class.
	 */
	public void validate()
	throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}


    public TimeSpanComplexType getExternalForecastMaxAge()
    {
        return this._externalForecastMaxAge;
    }


    public boolean hasDivider()
    {
        return this._has_divider;
    }


    public boolean hasIncrementer()
    {
        return this._has_incrementer;
    }


    public boolean hasMultiplier()
    {
        return this._has_multiplier;
    }


    /**
     * Only the flag is cleared; _divider keeps its number, so getDivider still returns it and
     * hasDivider is the only sign that it was removed.
     */
    public void deleteDivider() {
        this._has_divider = false;
    }

    /**
     * The incrementer, multiplier and synch level deletes work the same way: the flag is cleared
     * and the stored value is left in place.
     */
    public void deleteIncrementer() {
        this._has_incrementer = false;
    }

    public void deleteMultiplier() {
        this._has_multiplier = false;
    }

    public void deleteSynchLevel() {
        this._has_synchLevel = false;
    }

    public boolean hasSynchLevel()
    {
        return this._has_synchLevel;
    }

}
