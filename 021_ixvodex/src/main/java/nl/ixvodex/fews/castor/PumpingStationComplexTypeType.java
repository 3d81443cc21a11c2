package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Describes a pumping station: id, name, four optional numeric settings and an ordered list of
 * pump states.
 */
public class PumpingStationComplexTypeType implements Serializable {
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.lang.String _name;

    /**
     * int and float cannot be null, so each optional number has a _has_ flag recording whether it
     * was set. Without the flag, an unset value could not be told apart from 0.
     */
    private int _minimumDeploymentTime;

    /**
     * keeps track of state for field: _minimumDeploymentTime
     */
    private boolean _has_minimumDeploymentTime;

    private float _switchOfLevel;

    /**
     * keeps track of state for field: _switchOfLevel
     */
    private boolean _has_switchOfLevel;

    private float _switchOnLevel;

    /**
     * keeps track of state for field: _switchOnLevel
     */
    private boolean _has_switchOnLevel;

    private float _alarmLevel;

    /**
     * keeps track of state for field: _alarmLevel
     */
    private boolean _has_alarmLevel;

    private java.util.ArrayList _pumpStateList;

    //----------------/
    //- Constructors -/
    //----------------/

    public PumpingStationComplexTypeType() {
        super();
        // The list is created once and never replaced, so the pump state accessors never see null.
        this._pumpStateList = new ArrayList();
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vPumpState
     */
    public void addPumpState(
            final PumpStateComplexType vPumpState)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null entries are stored as given.
        this._pumpStateList.add(vPumpState);
    } //-- void addPumpState(PumpStateComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vPumpState
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given outside the bounds of the collection
     */
    public void addPumpState(
            final int index,
            final PumpStateComplexType vPumpState)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList.add(index, e) accepts 0 through size inclusive, so index == size appends. Any
        // other index throws IndexOutOfBoundsException.
        this._pumpStateList.add(index, vPumpState);
    } //-- void addPumpState(int, PumpStateComplexType) 

    public void clearPumpState(
    ) {
        this._pumpStateList.clear();
    } //-- void clearPumpState() 

    /**
     * Method deleteAlarmLevel.
     */
    public void deleteAlarmLevel(
    ) {
        // Only the flag is cleared. _alarmLevel keeps its last value, so getAlarmLevel still
        // returns it afterwards.
        this._has_alarmLevel= false;
    } //-- void deleteAlarmLevel() 

    /**
     * Method deleteMinimumDeploymentTime.
     */
    public void deleteMinimumDeploymentTime(
    ) {
        // Clears the flag only, and the stored minutes value stays.
        this._has_minimumDeploymentTime= false;
    } //-- void deleteMinimumDeploymentTime() 

    /**
     * Method deleteSwitchOfLevel.
     */
    public void deleteSwitchOfLevel(
    ) {
        // Clears the flag only, and the stored level stays.
        this._has_switchOfLevel= false;
    } //-- void deleteSwitchOfLevel() 

    /**
     * Method deleteSwitchOnLevel.
     */
    public void deleteSwitchOnLevel(
    ) {
        // Clears the flag only, and the stored level stays.
        this._has_switchOnLevel= false;
    } //-- void deleteSwitchOnLevel() 

    /**
     * Method enumeratePumpState.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumeratePumpState(
    ) {
        // Walks the live list. Changing it during enumeration can make the iterator throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._pumpStateList.iterator());
    } //-- java.util.Enumeration enumeratePumpState() 

    /**
     * Returns the value of field 'alarmLevel'.
     * 
     * @return float
     */
    public float getAlarmLevel(
    ) {
        // Returns 0.0 if the value was never set, and the last value after deleteAlarmLevel. Only
        // hasAlarmLevel tells these cases apart from a real value.
        return this._alarmLevel;
    } //-- float getAlarmLevel() 

    /**
     * Returns the value of field 'id'.
     * 
     * @return String
     */
    public java.lang.String getId(
    ) {
        return this._id;
    } //-- java.lang.String getId() 

    /**
     * Returns the value of field 'minimumDeploymentTime'.
     * 
     * @return int
     */
    public int getMinimumDeploymentTime(
    ) {
        // Returns 0 if never set, or the last value after delete. Check hasMinimumDeploymentTime
        // first.
        return this._minimumDeploymentTime;
    } //-- int getMinimumDeploymentTime() 

    /**
     * Returns the value of field 'name'.
     * 
     * @return String
     */
    public java.lang.String getName(
    ) {
        return this._name;
    } //-- java.lang.String getName() 

    /**
     * Returns the value of field 'pumpState'.
     * 
     * @param index
     * @return PumpStateComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public PumpStateComplexType getPumpState(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._pumpStateList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (PumpStateComplexType) _pumpStateList.get(index);
    } //-- PumpStateComplexType getPumpState(int) 

    /**
     * Returns the value of field 'pumpState'.
     * 
     * @return PumpStateComplexType
     */
    public PumpStateComplexType[] getPumpState(
    ) {
        // Builds a fresh array on each call, so changing it does not touch the list. The entries
        // are shared.
        final PumpStateComplexType[] mArray = new PumpStateComplexType[this._pumpStateList.size()];
        for (int index = 0; index < mArray.length; index++) {
            mArray[index] = (PumpStateComplexType) this._pumpStateList.get(index);
        }
        return mArray;
    } //-- PumpStateComplexType[] getPumpState() 

    /**
     * Method getPumpStateCount.
     * 
     * @return int
     */
    public int getPumpStateCount(
    ) {
        return this._pumpStateList.size();
    } //-- int getPumpStateCount() 

    /**
     * Returns the value of field 'switchOfLevel'.
     * 
     * @return float
     */
    public float getSwitchOfLevel(
    ) {
        // Returns 0.0 or a deleted value unless hasSwitchOfLevel is true.
        return this._switchOfLevel;
    } //-- float getSwitchOfLevel() 

    /**
     * Returns the value of field 'switchOnLevel'.
     * 
     * @return float
     */
    public float getSwitchOnLevel(
    ) {
        // Returns 0.0 or a deleted value unless hasSwitchOnLevel is true.
        return this._switchOnLevel;
    } //-- float getSwitchOnLevel() 

    /**
     * Method hasAlarmLevel.
     * 
     * @return boolean
     */
    public boolean hasAlarmLevel(
    ) {
        return this._has_alarmLevel;
    } //-- boolean hasAlarmLevel() 

    /**
     * Method hasMinimumDeploymentTime.
     * 
     * @return boolean
     */
    public boolean hasMinimumDeploymentTime(
    ) {
        return this._has_minimumDeploymentTime;
    } //-- boolean hasMinimumDeploymentTime() 

    /**
     * Method hasSwitchOfLevel.
     * 
     * @return boolean
     */
    public boolean hasSwitchOfLevel(
    ) {
        return this._has_switchOfLevel;
    } //-- boolean hasSwitchOfLevel() 

    /**
     * Method hasSwitchOnLevel.
     * 
     * @return boolean
     */
    public boolean hasSwitchOnLevel(
    ) {
        return this._has_switchOnLevel;
    } //-- boolean hasSwitchOnLevel() 

    /**
     * Method isValid.
     * 
     * @return boolean
     */
    public boolean isValid(
    ) {
        try {
            // The ValidationException is swallowed and becomes false, so the reason is lost.
            this.validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removePumpState.
     * 
     * @param vPumpState
     * @return boolean
     */
    public boolean removePumpState(
            final PumpStateComplexType vPumpState) {
        // Matches by equals and removes only the first match. Returns false when nothing matched.
        boolean removed = _pumpStateList.remove(vPumpState);
        return removed;
    } //-- boolean removePumpState(PumpStateComplexType) 

    /**
     * Sets the value of field 'alarmLevel'.
     * 
     * @param alarmLevel the value of field 'alarmLevel'.
     */
    public void setAlarmLevel(
            final float alarmLevel) {
        this._alarmLevel = alarmLevel;
        // Setting the flag is what makes hasAlarmLevel true. Any value counts as set, including 0
        // and NaN.
        this._has_alarmLevel = true;
    } //-- void setAlarmLevel(float) 

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    } //-- void setId(java.lang.String) 

    /**
     * Sets the value of field 'minimumDeploymentTime'.
     * 
     * @param minimumDeploymentTime the value of field
     * 'minimumDeploymentTime'.
     */
    public void setMinimumDeploymentTime(
            final int minimumDeploymentTime) {
        this._minimumDeploymentTime = minimumDeploymentTime;
        // The flag marks the value as present, even when it is 0.
        this._has_minimumDeploymentTime = true;
    } //-- void setMinimumDeploymentTime(int) 

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    } //-- void setName(java.lang.String) 

    /**
     * 
     * 
     * @param index
     * @param vPumpState
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setPumpState(
            final int index,
            final PumpStateComplexType vPumpState)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._pumpStateList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place, so the list size stays the same.
        this._pumpStateList.set(index, vPumpState);
    } //-- void setPumpState(int, PumpStateComplexType) 

    /**
     * 
     * 
     * @param pumpStateArray
     */
    public void setPumpState(
            final PumpStateComplexType[] pumpStateArray) {
        //-- copy array
        _pumpStateList.clear();

        // The list is cleared before the array is read. A null array leaves the list empty and
        // then throws NullPointerException.
        for (int i = 0; i < pumpStateArray.length; i++) {
            this._pumpStateList.add(pumpStateArray[i]);
        }
    } //-- void setPumpState(PumpStateComplexType[]) 

    /**
     * Sets the value of field 'switchOfLevel'.
     * 
     * @param switchOfLevel the value of field 'switchOfLevel'.
     */
    public void setSwitchOfLevel(
            final float switchOfLevel) {
        this._switchOfLevel = switchOfLevel;
        // The flag marks the level as present, even when it is 0.0.
        this._has_switchOfLevel = true;
    } //-- void setSwitchOfLevel(float) 

    /**
     * Sets the value of field 'switchOnLevel'.
     * 
     * @param switchOnLevel the value of field 'switchOnLevel'.
     */
    public void setSwitchOnLevel(
            final float switchOnLevel) {
        this._switchOnLevel = switchOnLevel;
        // The flag marks the level as present, even when it is 0.0.
        this._has_switchOnLevel = true;
    } //-- void setSwitchOnLevel(float) 

    /**
     * Method unmarshalPumpingStationComplexTypeType.
     * 
     * @param reader
     * @return PumpingStationComplexTypeType
     */
    public static nl.ixvodex.fews.castor.PumpingStationComplexTypeType unmarshalPumpingStationComplexTypeType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Builds a new instance from the reader. It can fail with MarshalException or
        // ValidationException.
        return (PumpingStationComplexTypeType) Unmarshaller.unmarshal(
                PumpingStationComplexTypeType.class,
                reader);
    } //-- PumpingStationComplexTypeType unmarshalPumpingStationComplexTypeType(java.io.Reader) 

    /**
     * Method validate.
     */
    public void validate(
    ) throws org.exolab.castor.xml.ValidationException {
        // A new Validator on each call checks this object against its descriptor's field
        // validators.
        final Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
