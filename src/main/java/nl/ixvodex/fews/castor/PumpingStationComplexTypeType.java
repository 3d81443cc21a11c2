package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class PumpingStationComplexTypeType.
 */
public class PumpingStationComplexTypeType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The id which is the reference to the element in the ColdStateFile
     * 
     */
    private java.lang.String _id;

    /**
     * A name for the element
     * 
     */
    private java.lang.String _name;

    /**
     * The minimum deployment time determines the maximum number of
     * changes in a certain period.
     * If MinimumDeploymentTime = 15 and the warmstate has 30
     *  minutes left. Then it cannot be switched off. And if it
     * is switched on, then it cannot be switched off within 15
     * minutes.
     * 
     */
    private int _minimumDeploymentTime;

    /**
     * keeps track of state for field: _minimumDeploymentTime
     */
    private boolean _has_minimumDeploymentTime;

    /**
     * Switch off level
     * 
     */
    private float _switchOfLevel;

    /**
     * keeps track of state for field: _switchOfLevel
     */
    private boolean _has_switchOfLevel;

    /**
     * Switch on level
     * 
     */
    private float _switchOnLevel;

    /**
     * keeps track of state for field: _switchOnLevel
     */
    private boolean _has_switchOnLevel;

    /**
     * If the level is above the alarmLevel then the alarm pumpcombinations
     * will be used.
     * 
     */
    private float _alarmLevel;

    /**
     * keeps track of state for field: _alarmLevel
     */
    private boolean _has_alarmLevel;

    /**
     * A pumping station has one or more pumpstates. Each pump state
     * is a quantised discharge value representing a pump (combination)
     * wich can be switched on or off
     * 
     */
    private java.util.ArrayList _pumpStateList;


      //----------------/
     //- Constructors -/
    //----------------/

    public PumpingStationComplexTypeType() {
        super();
        // Only the pump state list is built here, so it is never null. id and name stay null, and
        // the four numeric fields stay 0 with their flags false until set.
        _pumpStateList = new ArrayList();
    } //-- nl.ixvodex.fews.castor.PumpingStationComplexTypeType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addPumpState
     * 
     * @param vPumpState
     */
    public void addPumpState(
            final nl.ixvodex.fews.castor.PumpStateComplexType vPumpState)
    throws java.lang.IndexOutOfBoundsException {
        // Appends a pump state. Null and duplicate states are stored as given.
        _pumpStateList.add(vPumpState);
    } //-- void addPumpState(nl.ixvodex.fews.castor.PumpStateComplexType) 

    /**
     * Method addPumpState
     * 
     * @param index
     * @param vPumpState
     */
    public void addPumpState(
            final int index,
            final nl.ixvodex.fews.castor.PumpStateComplexType vPumpState)
    throws java.lang.IndexOutOfBoundsException {
        // The index may be 0 to getPumpStateCount(), and later states shift right. Otherwise
        // ArrayList throws IndexOutOfBoundsException.
        _pumpStateList.add(index, vPumpState);
    } //-- void addPumpState(int, nl.ixvodex.fews.castor.PumpStateComplexType) 

    /**
     * Method clearPumpState
     */
    public void clearPumpState(
    ) {
        _pumpStateList.clear();
    } //-- void clearPumpState() 

    /**
     * Method deleteAlarmLevel
     */
    public void deleteAlarmLevel(
    ) {
        // Clears only the presence flag; getAlarmLevel() still returns the old float. Callers
        // should check hasAlarmLevel() first.
        this._has_alarmLevel= false;
    } //-- void deleteAlarmLevel() 

    /**
     * Method deleteMinimumDeploymentTime
     */
    public void deleteMinimumDeploymentTime(
    ) {
        // The stored minutes value survives. Only hasMinimumDeploymentTime() turns false.
        this._has_minimumDeploymentTime= false;
    } //-- void deleteMinimumDeploymentTime() 

    /**
     * Method deleteSwitchOfLevel
     */
    public void deleteSwitchOfLevel(
    ) {
        // The old switch-off value stays in the field; hasSwitchOfLevel() is what reports it as
        // absent.
        this._has_switchOfLevel= false;
    } //-- void deleteSwitchOfLevel() 

    /**
     * Method deleteSwitchOnLevel
     */
    public void deleteSwitchOnLevel(
    ) {
        // Leaves the switch-on value in place and clears only its flag.
        this._has_switchOnLevel= false;
    } //-- void deleteSwitchOnLevel() 

    /**
     * Method enumeratePumpState
     */
    public java.util.Enumeration enumeratePumpState(
    ) {
        // Backed by the live pump state list. Structural changes while enumerating throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_pumpStateList.iterator());
    } //-- java.util.Enumeration enumeratePumpState() 

    /**
     * Returns the value of field 'alarmLevel'. The field
     * 'alarmLevel' has the following description: If the level is
     * above the alarmLevel then the alarm pumpcombinations
     * will be used.
     * 
     * @return the value of field 'alarmLevel'.
     */
    public float getAlarmLevel(
    ) {
        // Returns 0.0 when no alarm level was set, which cannot be told from a real level of 0.0
        // without hasAlarmLevel().
        return this._alarmLevel;
    } //-- float getAlarmLevel() 

    /**
     * Returns the value of field 'id'. The field 'id' has the
     * following description: The id which is the reference to the
     * element in the ColdStateFile
     * 
     * @return the value of field 'id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    } //-- java.lang.String getId() 

    /**
     * Returns the value of field 'minimumDeploymentTime'. The
     * field 'minimumDeploymentTime' has the following description:
     * The minimum deployment time determines the maximum number of
     * changes in a certain period.
     * If MinimumDeploymentTime = 15 and the warmstate has 30
     *  minutes left. Then it cannot be switched off. And if it
     * is switched on, then it cannot be switched off within 15
     * minutes.
     * 
     * @return the value of field 'minimumDeploymentTime'.
     */
    public int getMinimumDeploymentTime(
    ) {
        // 0 is returned both when unset and when set to 0; use hasMinimumDeploymentTime() to tell
        // them apart.
        return this._minimumDeploymentTime;
    } //-- int getMinimumDeploymentTime() 

    /**
     * Returns the value of field 'name'. The field 'name' has the
     * following description: A name for the element
     * 
     * @return the value of field 'name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    } //-- java.lang.String getName() 

    /**
     * Method getPumpState
     * 
     * @param index
     */
    public nl.ixvodex.fews.castor.PumpStateComplexType getPumpState(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _pumpStateList.size())) {
            // Negative indexes are refused here. An index at or past the end still ends in
            // IndexOutOfBoundsException, from this check or from the list.
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.PumpStateComplexType) _pumpStateList.get(index);
    } //-- nl.ixvodex.fews.castor.PumpStateComplexType getPumpState(int) 

    /**
     * Method getPumpState
     */
    public nl.ixvodex.fews.castor.PumpStateComplexType[] getPumpState(
    ) {
        nl.ixvodex.fews.castor.PumpStateComplexType[] array = new nl.ixvodex.fews.castor.PumpStateComplexType[0];
        // Returns a fresh array, but the pump state objects are shared with this station.
        return (nl.ixvodex.fews.castor.PumpStateComplexType[]) _pumpStateList.toArray(array);
    } //-- nl.ixvodex.fews.castor.PumpStateComplexType[] getPumpState() 

    /**
     * Method getPumpStateCount
     */
    public int getPumpStateCount(
    ) {
        return _pumpStateList.size();
    } //-- int getPumpStateCount() 

    /**
     * Returns the value of field 'switchOfLevel'. The field
     * 'switchOfLevel' has the following description: Switch off
     * level
     * 
     * @return the value of field 'switchOfLevel'.
     */
    public float getSwitchOfLevel(
    ) {
        // 0.0 comes back when the level was never set, so check hasSwitchOfLevel() first.
        return this._switchOfLevel;
    } //-- float getSwitchOfLevel() 

    /**
     * Returns the value of field 'switchOnLevel'. The field
     * 'switchOnLevel' has the following description: Switch on
     * level
     * 
     * @return the value of field 'switchOnLevel'.
     */
    public float getSwitchOnLevel(
    ) {
        // Gives 0.0 for an unset level; hasSwitchOnLevel() shows whether the value is real.
        return this._switchOnLevel;
    } //-- float getSwitchOnLevel() 

    /**
     * Method hasAlarmLevel
     */
    public boolean hasAlarmLevel(
    ) {
        return this._has_alarmLevel;
    } //-- boolean hasAlarmLevel() 

    /**
     * Method hasMinimumDeploymentTime
     */
    public boolean hasMinimumDeploymentTime(
    ) {
        return this._has_minimumDeploymentTime;
    } //-- boolean hasMinimumDeploymentTime() 

    /**
     * Method hasSwitchOfLevel
     */
    public boolean hasSwitchOfLevel(
    ) {
        return this._has_switchOfLevel;
    } //-- boolean hasSwitchOfLevel() 

    /**
     * Method hasSwitchOnLevel
     */
    public boolean hasSwitchOnLevel(
    ) {
        return this._has_switchOnLevel;
    } //-- boolean hasSwitchOnLevel() 

    /**
     * Method isValid
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // The ValidationException is swallowed; validate() gives the reason.
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removePumpState
     * 
     * @param vPumpState
     */
    public boolean removePumpState(
            final nl.ixvodex.fews.castor.PumpStateComplexType vPumpState) {
        // Removes the first equal pump state only, and returns false if none is found.
        return _pumpStateList.remove(vPumpState);
    } //-- boolean removePumpState(nl.ixvodex.fews.castor.PumpStateComplexType) 

    /**
     * Sets the value of field 'alarmLevel'. The field 'alarmLevel'
     * has the following description: If the level is above the
     * alarmLevel then the alarm pumpcombinations
     * will be used.
     * 
     * @param vAlarmLevel the value of field 'alarmLevel'.
     */
    public void setAlarmLevel(
            final float vAlarmLevel) {
        this._alarmLevel = vAlarmLevel;
        // Any float is stored, NaN included, with no comparison to the switch levels. The flag is
        // what marks the level as present.
        this._has_alarmLevel = true;
    } //-- void setAlarmLevel(float) 

    /**
     * Sets the value of field 'id'. The field 'id' has the
     * following description: The id which is the reference to the
     * element in the ColdStateFile
     * 
     * @param vId the value of field 'id'.
     */
    public void setId(
            final java.lang.String vId) {
        this._id = vId;
    } //-- void setId(java.lang.String) 

    /**
     * Sets the value of field 'minimumDeploymentTime'. The field
     * 'minimumDeploymentTime' has the following description: The
     * minimum deployment time determines the maximum number of
     * changes in a certain period.
     * If MinimumDeploymentTime = 15 and the warmstate has 30
     *  minutes left. Then it cannot be switched off. And if it
     * is switched on, then it cannot be switched off within 15
     * minutes.
     * 
     * @param vMinimumDeploymentTime the value of field
     * 'minimumDeploymentTime'.
     */
    public void setMinimumDeploymentTime(
            final int vMinimumDeploymentTime) {
        this._minimumDeploymentTime = vMinimumDeploymentTime;
        // No range check is made, so negative minutes are stored as given. Setting the value
        // raises the presence flag.
        this._has_minimumDeploymentTime = true;
    } //-- void setMinimumDeploymentTime(int) 

    /**
     * Sets the value of field 'name'. The field 'name' has the
     * following description: A name for the element
     * 
     * @param vName the value of field 'name'.
     */
    public void setName(
            final java.lang.String vName) {
        this._name = vName;
    } //-- void setName(java.lang.String) 

    /**
     * Method setPumpState
     * 
     * @param index
     * @param vPumpState
     */
    public void setPumpState(
            final int index,
            final nl.ixvodex.fews.castor.PumpStateComplexType vPumpState)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _pumpStateList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces one pump state in place; the order of the others is kept.
        _pumpStateList.set(index, vPumpState);
    } //-- void setPumpState(int, nl.ixvodex.fews.castor.PumpStateComplexType) 

    /**
     * Method setPumpState
     * 
     * @param pumpStateArray
     */
    public void setPumpState(
            final nl.ixvodex.fews.castor.PumpStateComplexType[] pumpStateArray) {
        //-- copy array
        _pumpStateList.clear();
        
        for (int i = 0; i < pumpStateArray.length; i++) {
                // The current states are cleared before copying, so a null array empties the
                // station and then throws NullPointerException. The states are added by reference.
                _pumpStateList.add(pumpStateArray[i]);
        }
    } //-- void setPumpState(nl.ixvodex.fews.castor.PumpStateComplexType[]) 

    /**
     * Sets the value of field 'switchOfLevel'. The field
     * 'switchOfLevel' has the following description: Switch off
     * level
     * 
     * @param vSwitchOfLevel the value of field 'switchOfLevel'.
     */
    public void setSwitchOfLevel(
            final float vSwitchOfLevel) {
        this._switchOfLevel = vSwitchOfLevel;
        // The value is not checked against switchOnLevel or alarmLevel. Setting it raises
        // hasSwitchOfLevel().
        this._has_switchOfLevel = true;
    } //-- void setSwitchOfLevel(float) 

    /**
     * Sets the value of field 'switchOnLevel'. The field
     * 'switchOnLevel' has the following description: Switch on
     * level
     * 
     * @param vSwitchOnLevel the value of field 'switchOnLevel'.
     */
    public void setSwitchOnLevel(
            final float vSwitchOnLevel) {
        this._switchOnLevel = vSwitchOnLevel;
        // Any float is accepted with no ordering check against the other levels. The flag records
        // that the level was given.
        this._has_switchOnLevel = true;
    } //-- void setSwitchOnLevel(float) 

    /**
     * Method unmarshalPumpingStationComplexTypeType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.PumpingStationComplexTypeType unmarshalPumpingStationComplexTypeType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Reads a new station from reader. The cast matches the target class passed in.
        return (nl.ixvodex.fews.castor.PumpingStationComplexTypeType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PumpingStationComplexTypeType.class, reader);
    } //-- nl.ixvodex.fews.castor.PumpingStationComplexTypeType unmarshalPumpingStationComplexTypeType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
