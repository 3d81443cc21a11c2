package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Castor-bound general settings for a skill score display. It holds a display name, a description,
 * three ordered lists of threshold ids, three attribute settings, the event matching criteria and
 * a list of parameter pairs.
 */
public class ThresholdSkillScoreDisplayGeneralComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Display name
     */
    private java.lang.String _displayName;

    /**
     * Field _description
     */
    private java.lang.String _description;

    /**
     * Field _levelThresholdIdList
     */
    private java.util.ArrayList _levelThresholdIdList;

    /**
     * Field _rateThresholdIdList
     */
    private java.util.ArrayList _rateThresholdIdList;

    /**
     * Field _maxThresholdIdList
     */
    private java.util.ArrayList _maxThresholdIdList;

    /**
     * Field _attributeMatching
     */
    private nl.ixvodex.fews.castor.ThresholdSkillScoreAttributeComplexType _attributeMatching;

    /**
     * Field _attributeMissingObserved
     */
    private nl.ixvodex.fews.castor.ThresholdSkillScoreAttributeComplexType _attributeMissingObserved;

    /**
     * Field _attributeMissingForecast
     */
    private nl.ixvodex.fews.castor.ThresholdSkillScoreAttributeComplexType _attributeMissingForecast;

    /**
     * The event matching criteria
     */
    private nl.ixvodex.fews.castor.EventMatchingCriteriaGroup _eventMatchingCriteriaGroup;

    /**
     * Field _parameterPairsList
     */
    private java.util.ArrayList _parameterPairsList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdSkillScoreDisplayGeneralComplexType() {
        super();
        // All four lists start empty, not null, so the count, enumerate and array accessors work
        // on a fresh object. The single-valued fields stay null until set.
        this._levelThresholdIdList = new ArrayList();
        this._rateThresholdIdList = new ArrayList();
        this._maxThresholdIdList = new ArrayList();
        this._parameterPairsList = new ArrayList();
    } //-- nl.ixvodex.fews.castor.ThresholdSkillScoreDisplayGeneralComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addLevelThresholdId
     * 
     * 
     * 
     * @param vLevelThresholdId
     */
    public void addLevelThresholdId(
            final java.lang.String vLevelThresholdId)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null and duplicate ids are stored as given, and no id format is
        // checked here.
        this._levelThresholdIdList.add(vLevelThresholdId);
    } //-- void addLevelThresholdId(java.lang.String) 

    /**
     * Method addLevelThresholdId
     * 
     * 
     * 
     * @param index
     * @param vLevelThresholdId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLevelThresholdId(
            final int index,
            final java.lang.String vLevelThresholdId)
    throws java.lang.IndexOutOfBoundsException {
        // The index may run from 0 to the current count. Later ids shift one place up, and any
        // other index throws IndexOutOfBoundsException.
        this._levelThresholdIdList.add(index, vLevelThresholdId);
    } //-- void addLevelThresholdId(int, java.lang.String) 

    /**
     * Method addMaxThresholdId
     * 
     * 
     * 
     * @param vMaxThresholdId
     */
    public void addMaxThresholdId(
            final java.lang.String vMaxThresholdId)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end of the max list. This list is separate from the level and rate lists,
        // so the same id may appear in several of them.
        this._maxThresholdIdList.add(vMaxThresholdId);
    } //-- void addMaxThresholdId(java.lang.String) 

    /**
     * Method addMaxThresholdId
     * 
     * 
     * 
     * @param index
     * @param vMaxThresholdId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addMaxThresholdId(
            final int index,
            final java.lang.String vMaxThresholdId)
    throws java.lang.IndexOutOfBoundsException {
        // The index may run from 0 to the current count. Later ids shift one place up.
        this._maxThresholdIdList.add(index, vMaxThresholdId);
    } //-- void addMaxThresholdId(int, java.lang.String) 

    /**
     * Method addParameterPairs
     * 
     * 
     * 
     * @param vParameterPairs
     */
    public void addParameterPairs(
            final nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType vParameterPairs)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null and duplicate pairs are stored as given.
        this._parameterPairsList.add(vParameterPairs);
    } //-- void addParameterPairs(nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType) 

    /**
     * Method addParameterPairs
     * 
     * 
     * 
     * @param index
     * @param vParameterPairs
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addParameterPairs(
            final int index,
            final nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType vParameterPairs)
    throws java.lang.IndexOutOfBoundsException {
        // The index may run from 0 to the current count. Later pairs shift one place up.
        this._parameterPairsList.add(index, vParameterPairs);
    } //-- void addParameterPairs(int, nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType) 

    /**
     * Method addRateThresholdId
     * 
     * 
     * 
     * @param vRateThresholdId
     */
    public void addRateThresholdId(
            final java.lang.String vRateThresholdId)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end of the rate list. Null and duplicate ids are stored as given.
        this._rateThresholdIdList.add(vRateThresholdId);
    } //-- void addRateThresholdId(java.lang.String) 

    /**
     * Method addRateThresholdId
     * 
     * 
     * 
     * @param index
     * @param vRateThresholdId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRateThresholdId(
            final int index,
            final java.lang.String vRateThresholdId)
    throws java.lang.IndexOutOfBoundsException {
        // The index may run from 0 to the current count. Later ids shift one place up.
        this._rateThresholdIdList.add(index, vRateThresholdId);
    } //-- void addRateThresholdId(int, java.lang.String) 

    /**
     * Method clearLevelThresholdId
     */
    public void clearLevelThresholdId(
    ) {
        // Empties only the level list. The rate and max lists keep their ids.
        this._levelThresholdIdList.clear();
    } //-- void clearLevelThresholdId() 

    /**
     * Method clearMaxThresholdId
     */
    public void clearMaxThresholdId(
    ) {
        this._maxThresholdIdList.clear();
    } //-- void clearMaxThresholdId() 

    /**
     * Method clearParameterPairs
     */
    public void clearParameterPairs(
    ) {
        this._parameterPairsList.clear();
    } //-- void clearParameterPairs() 

    /**
     * Method clearRateThresholdId
     */
    public void clearRateThresholdId(
    ) {
        this._rateThresholdIdList.clear();
    } //-- void clearRateThresholdId() 

    /**
     * Method enumerateLevelThresholdId
     */
    public java.util.Enumeration enumerateLevelThresholdId(
    ) {
        // Wraps the live iterator. Changing the level list while enumerating makes the next step
        // throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._levelThresholdIdList.iterator());
    } //-- java.util.Enumeration enumerateLevelThresholdId() 

    /**
     * Method enumerateMaxThresholdId
     */
    public java.util.Enumeration enumerateMaxThresholdId(
    ) {
        // Wraps the live iterator. Changing the max list during enumeration throws
        // ConcurrentModificationException on the next step.
        return new org.exolab.castor.util.IteratorEnumeration(this._maxThresholdIdList.iterator());
    } //-- java.util.Enumeration enumerateMaxThresholdId() 

    /**
     * Method enumerateParameterPairs
     */
    public java.util.Enumeration enumerateParameterPairs(
    ) {
        // Wraps the live iterator. Changing the pair list during enumeration throws
        // ConcurrentModificationException on the next step.
        return new org.exolab.castor.util.IteratorEnumeration(this._parameterPairsList.iterator());
    } //-- java.util.Enumeration enumerateParameterPairs() 

    /**
     * Method enumerateRateThresholdId
     */
    public java.util.Enumeration enumerateRateThresholdId(
    ) {
        // Wraps the live iterator. Changing the rate list during enumeration throws
        // ConcurrentModificationException on the next step.
        return new org.exolab.castor.util.IteratorEnumeration(this._rateThresholdIdList.iterator());
    } //-- java.util.Enumeration enumerateRateThresholdId() 

    /**
     * Returns the value of field 'attributeMatching'.
     * 
     * @return the value of field 'AttributeMatching'.
     */
    public nl.ixvodex.fews.castor.ThresholdSkillScoreAttributeComplexType getAttributeMatching(
    ) {
        return this._attributeMatching;
    } //-- nl.ixvodex.fews.castor.ThresholdSkillScoreAttributeComplexType getAttributeMatching() 

    /**
     * Returns the value of field 'attributeMissingForecast'.
     * 
     * @return the value of field 'AttributeMissingForecast'.
     */
    public nl.ixvodex.fews.castor.ThresholdSkillScoreAttributeComplexType getAttributeMissingForecast(
    ) {
        return this._attributeMissingForecast;
    } //-- nl.ixvodex.fews.castor.ThresholdSkillScoreAttributeComplexType getAttributeMissingForecast() 

    /**
     * Returns the value of field 'attributeMissingObserved'.
     * 
     * @return the value of field 'AttributeMissingObserved'.
     */
    public nl.ixvodex.fews.castor.ThresholdSkillScoreAttributeComplexType getAttributeMissingObserved(
    ) {
        return this._attributeMissingObserved;
    } //-- nl.ixvodex.fews.castor.ThresholdSkillScoreAttributeComplexType getAttributeMissingObserved() 

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    } //-- java.lang.String getDescription() 

    /**
     * Returns the value of field 'displayName'. The field
     * 'displayName' has the following description: Display name
     * 
     * @return the value of field 'DisplayName'.
     */
    public java.lang.String getDisplayName(
    ) {
        return this._displayName;
    } //-- java.lang.String getDisplayName() 

    /**
     * Returns the value of field 'eventMatchingCriteriaGroup'.
     * 
     * @return the value of field 'EventMatchingCriteriaGroup'.
     */
    public nl.ixvodex.fews.castor.EventMatchingCriteriaGroup getEventMatchingCriteriaGroup(
    ) {
        return this._eventMatchingCriteriaGroup;
    } //-- nl.ixvodex.fews.castor.EventMatchingCriteriaGroup getEventMatchingCriteriaGroup() 

    /**
     * Method getLevelThresholdId
     * 
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public java.lang.String getLevelThresholdId(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._levelThresholdIdList.size()) {
            // A negative index is rejected here. An index the list cannot hold also ends in
            // IndexOutOfBoundsException, from the list.
            throw new IndexOutOfBoundsException();
        }

        return (java.lang.String) _levelThresholdIdList.get(index);
    } //-- java.lang.String getLevelThresholdId(int) 

    /**
     * Method getLevelThresholdId
     */
    public java.lang.String[] getLevelThresholdId(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        // Returns a new array in list order, which is empty rather than null when there are no
        // ids. Writing to the array leaves the list unchanged.
        return (java.lang.String[]) this._levelThresholdIdList.toArray(array);
    } //-- java.lang.String[] getLevelThresholdId() 

    /**
     * Method getLevelThresholdIdCount
     */
    public int getLevelThresholdIdCount(
    ) {
        return this._levelThresholdIdList.size();
    } //-- int getLevelThresholdIdCount() 

    /**
     * Method getMaxThresholdId
     * 
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public java.lang.String getMaxThresholdId(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._maxThresholdIdList.size()) {
            // A negative index is rejected here. Other out-of-range indexes fail in the list with
            // the same exception.
            throw new IndexOutOfBoundsException();
        }

        return (java.lang.String) _maxThresholdIdList.get(index);
    } //-- java.lang.String getMaxThresholdId(int) 

    /**
     * Method getMaxThresholdId
     */
    public java.lang.String[] getMaxThresholdId(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        // Returns a new, possibly empty array. Changing it leaves the max list unchanged.
        return (java.lang.String[]) this._maxThresholdIdList.toArray(array);
    } //-- java.lang.String[] getMaxThresholdId() 

    /**
     * Method getMaxThresholdIdCount
     */
    public int getMaxThresholdIdCount(
    ) {
        return this._maxThresholdIdList.size();
    } //-- int getMaxThresholdIdCount() 

    /**
     * Method getParameterPairs
     * 
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType getParameterPairs(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._parameterPairsList.size()) {
            // A negative index is rejected here. Other out-of-range indexes fail in the list with
            // the same exception.
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType) _parameterPairsList.get(index);
    } //-- nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType getParameterPairs(int) 

    /**
     * Method getParameterPairs
     */
    public nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType[] getParameterPairs(
    ) {
        nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType[] array = new nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType[0];
        // Returns a new, possibly empty array of the pairs in list order.
        return (nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType[]) this._parameterPairsList.toArray(array);
    } //-- nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType[] getParameterPairs() 

    /**
     * Method getParameterPairsCount
     */
    public int getParameterPairsCount(
    ) {
        return this._parameterPairsList.size();
    } //-- int getParameterPairsCount() 

    /**
     * Method getRateThresholdId
     * 
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public java.lang.String getRateThresholdId(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._rateThresholdIdList.size()) {
            // A negative index is rejected here. Other out-of-range indexes fail in the list with
            // the same exception.
            throw new IndexOutOfBoundsException();
        }

        return (java.lang.String) _rateThresholdIdList.get(index);
    } //-- java.lang.String getRateThresholdId(int) 

    /**
     * Method getRateThresholdId
     */
    public java.lang.String[] getRateThresholdId(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        // Returns a new, possibly empty array. Changing it leaves the rate list unchanged.
        return (java.lang.String[]) this._rateThresholdIdList.toArray(array);
    } //-- java.lang.String[] getRateThresholdId() 

    /**
     * Method getRateThresholdIdCount
     */
    public int getRateThresholdIdCount(
    ) {
        return this._rateThresholdIdList.size();
    } //-- int getRateThresholdIdCount() 

    /**
     * Method isValid
     */
    public boolean isValid(
    ) {
        try {
            // Any ValidationException becomes false, and its message is lost. Call validate for
            // the reason.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * 
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor uses the class descriptor for names and validation. A failing rule gives
        // ValidationException.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * 
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeLevelThresholdId
     * 
     * 
     * 
     * @param vLevelThresholdId
     */
    public boolean removeLevelThresholdId(
            final java.lang.String vLevelThresholdId) {
        // Removes only the first equal id, compared with String.equals. Returns false when nothing
        // matched.
        boolean removed = _levelThresholdIdList.remove(vLevelThresholdId);
        return removed;
    } //-- boolean removeLevelThresholdId(java.lang.String) 

    /**
     * Method removeMaxThresholdId
     * 
     * 
     * 
     * @param vMaxThresholdId
     */
    public boolean removeMaxThresholdId(
            final java.lang.String vMaxThresholdId) {
        // Removes only the first equal id from the max list. Returns false when nothing matched.
        boolean removed = _maxThresholdIdList.remove(vMaxThresholdId);
        return removed;
    } //-- boolean removeMaxThresholdId(java.lang.String) 

    /**
     * Method removeParameterPairs
     * 
     * 
     * 
     * @param vParameterPairs
     */
    public boolean removeParameterPairs(
            final nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType vParameterPairs) {
        // Removes only the first pair equal to vParameterPairs. Returns false when none matched.
        boolean removed = _parameterPairsList.remove(vParameterPairs);
        return removed;
    } //-- boolean removeParameterPairs(nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType) 

    /**
     * Method removeRateThresholdId
     * 
     * 
     * 
     * @param vRateThresholdId
     */
    public boolean removeRateThresholdId(
            final java.lang.String vRateThresholdId) {
        // Removes only the first equal id from the rate list. Returns false when nothing matched.
        boolean removed = _rateThresholdIdList.remove(vRateThresholdId);
        return removed;
    } //-- boolean removeRateThresholdId(java.lang.String) 

    /**
     * Sets the value of field 'attributeMatching'.
     * 
     * @param attributeMatching the value of field
     * 'attributeMatching'.
     */
    public void setAttributeMatching(
            final nl.ixvodex.fews.castor.ThresholdSkillScoreAttributeComplexType attributeMatching) {
        this._attributeMatching = attributeMatching;
    } //-- void setAttributeMatching(nl.ixvodex.fews.castor.ThresholdSkillScoreAttributeComplexType) 

    /**
     * Sets the value of field 'attributeMissingForecast'.
     * 
     * @param attributeMissingForecast the value of field
     * 'attributeMissingForecast'.
     */
    public void setAttributeMissingForecast(
            final nl.ixvodex.fews.castor.ThresholdSkillScoreAttributeComplexType attributeMissingForecast) {
        this._attributeMissingForecast = attributeMissingForecast;
    } //-- void setAttributeMissingForecast(nl.ixvodex.fews.castor.ThresholdSkillScoreAttributeComplexType) 

    /**
     * Sets the value of field 'attributeMissingObserved'.
     * 
     * @param attributeMissingObserved the value of field
     * 'attributeMissingObserved'.
     */
    public void setAttributeMissingObserved(
            final nl.ixvodex.fews.castor.ThresholdSkillScoreAttributeComplexType attributeMissingObserved) {
        this._attributeMissingObserved = attributeMissingObserved;
    } //-- void setAttributeMissingObserved(nl.ixvodex.fews.castor.ThresholdSkillScoreAttributeComplexType) 

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    } //-- void setDescription(java.lang.String) 

    /**
     * Sets the value of field 'displayName'. The field
     * 'displayName' has the following description: Display name
     * 
     * @param displayName the value of field 'displayName'.
     */
    public void setDisplayName(
            final java.lang.String displayName) {
        this._displayName = displayName;
    } //-- void setDisplayName(java.lang.String) 

    /**
     * Sets the value of field 'eventMatchingCriteriaGroup'.
     * 
     * @param eventMatchingCriteriaGroup the value of field
     * 'eventMatchingCriteriaGroup'.
     */
    public void setEventMatchingCriteriaGroup(
            final nl.ixvodex.fews.castor.EventMatchingCriteriaGroup eventMatchingCriteriaGroup) {
        this._eventMatchingCriteriaGroup = eventMatchingCriteriaGroup;
    } //-- void setEventMatchingCriteriaGroup(nl.ixvodex.fews.castor.EventMatchingCriteriaGroup) 

    /**
     * Method setLevelThresholdId
     * 
     * 
     * 
     * @param index
     * @param vLevelThresholdId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setLevelThresholdId(
            final int index,
            final java.lang.String vLevelThresholdId)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._levelThresholdIdList.size()) {
            // A negative index throws here. set replaces an existing id and never grows the list.
            throw new IndexOutOfBoundsException();
        }
        this._levelThresholdIdList.set(index, vLevelThresholdId);
    } //-- void setLevelThresholdId(int, java.lang.String) 

    /**
     * Method setLevelThresholdId
     * 
     * 
     * 
     * @param levelThresholdIdArray
     */
    public void setLevelThresholdId(
            final java.lang.String[] levelThresholdIdArray) {
        //-- copy array
        _levelThresholdIdList.clear();

        // The list is cleared before the loop. A null array throws NullPointerException and leaves
        // the level list empty.
        for (int i = 0; i < levelThresholdIdArray.length; i++) {
                this._levelThresholdIdList.add(levelThresholdIdArray[i]);
        }
    } //-- void setLevelThresholdId(java.lang.String[]) 

    /**
     * Method setMaxThresholdId
     * 
     * 
     * 
     * @param index
     * @param vMaxThresholdId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setMaxThresholdId(
            final int index,
            final java.lang.String vMaxThresholdId)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._maxThresholdIdList.size()) {
            // A negative index throws here. set replaces an existing id and never grows the list.
            throw new IndexOutOfBoundsException();
        }
        this._maxThresholdIdList.set(index, vMaxThresholdId);
    } //-- void setMaxThresholdId(int, java.lang.String) 

    /**
     * Method setMaxThresholdId
     * 
     * 
     * 
     * @param maxThresholdIdArray
     */
    public void setMaxThresholdId(
            final java.lang.String[] maxThresholdIdArray) {
        //-- copy array
        _maxThresholdIdList.clear();

        // Cleared first, so a null array throws NullPointerException and leaves the max list
        // empty.
        for (int i = 0; i < maxThresholdIdArray.length; i++) {
                this._maxThresholdIdList.add(maxThresholdIdArray[i]);
        }
    } //-- void setMaxThresholdId(java.lang.String[]) 

    /**
     * Method setParameterPairs
     * 
     * 
     * 
     * @param index
     * @param vParameterPairs
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setParameterPairs(
            final int index,
            final nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType vParameterPairs)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._parameterPairsList.size()) {
            // A negative index throws here. set replaces an existing pair and never grows the
            // list.
            throw new IndexOutOfBoundsException();
        }
        this._parameterPairsList.set(index, vParameterPairs);
    } //-- void setParameterPairs(int, nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType) 

    /**
     * Method setParameterPairs
     * 
     * 
     * 
     * @param parameterPairsArray
     */
    public void setParameterPairs(
            final nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType[] parameterPairsArray) {
        //-- copy array
        _parameterPairsList.clear();

        // Cleared first, so a null array throws NullPointerException and leaves the pair list
        // empty.
        for (int i = 0; i < parameterPairsArray.length; i++) {
                this._parameterPairsList.add(parameterPairsArray[i]);
        }
    } //-- void setParameterPairs(nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType[]) 

    /**
     * Method setRateThresholdId
     * 
     * 
     * 
     * @param index
     * @param vRateThresholdId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setRateThresholdId(
            final int index,
            final java.lang.String vRateThresholdId)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._rateThresholdIdList.size()) {
            // A negative index throws here. set replaces an existing id and never grows the list.
            throw new IndexOutOfBoundsException();
        }
        this._rateThresholdIdList.set(index, vRateThresholdId);
    } //-- void setRateThresholdId(int, java.lang.String) 

    /**
     * Method setRateThresholdId
     * 
     * 
     * 
     * @param rateThresholdIdArray
     */
    public void setRateThresholdId(
            final java.lang.String[] rateThresholdIdArray) {
        //-- copy array
        _rateThresholdIdList.clear();

        // Cleared first, so a null array throws NullPointerException and leaves the rate list
        // empty.
        for (int i = 0; i < rateThresholdIdArray.length; i++) {
                this._rateThresholdIdList.add(rateThresholdIdArray[i]);
        }
    } //-- void setRateThresholdId(java.lang.String[]) 

    /**
     * Method unmarshalThresholdSkillScoreDisplayGeneralComplexType
     * 
     * 
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.ThresholdSkillScoreDisplayGeneralComplexType unmarshalThresholdSkillScoreDisplayGeneralComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Reads a document whose root maps to this class. Malformed XML gives MarshalException,
        // and rule failures give ValidationException.
        return (nl.ixvodex.fews.castor.ThresholdSkillScoreDisplayGeneralComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ThresholdSkillScoreDisplayGeneralComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.ThresholdSkillScoreDisplayGeneralComplexType unmarshalThresholdSkillScoreDisplayGeneralComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Checks this object and its contents against the Castor descriptors and throws
        // ValidationException when a rule fails.
        validator.validate(this);
    } //-- void validate() 

}
