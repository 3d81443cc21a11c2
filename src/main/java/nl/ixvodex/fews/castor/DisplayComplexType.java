package nl.ixvodex.fews.castor;

/**
 * Instructions to display time series data
 */
public class DisplayComplexType implements java.io.Serializable {
	private java.util.ArrayList _displayComplexTypeChoice2List = new java.util.ArrayList();
	private java.util.ArrayList _displayComplexTypeChoiceList = new java.util.ArrayList();
	private int _nrOfRecentForecasts = 0;
	private TimeSeriesSetRelativePeriodComplexType _relativeViewPeriod;



    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    /**
     * Label of tab in the explorer to display time series
     */
    private java.lang.String _name;

    /**
     * Optional description
     */
    private java.lang.String _description;

    /**
     * Id of view permission, used by all filters.
     */
    private java.lang.String _viewPermission;

    private java.lang.String _editPermission;

    private nl.ixvodex.fews.castor.EnabledModifierGroups _enabledModifierGroups;

    /**
     * This element is used to choose one or more plot groups.
     */
    private nl.ixvodex.fews.castor.DisplayComplexTypeChoice _displayComplexTypeChoice;

    private nl.ixvodex.fews.castor.DisplayComplexTypeChoice2 _displayComplexTypeChoice2;

    /**
     * Plot each forecast as a separate curve
     */
    private boolean _plotPerForecast = false;

    /**
     * keeps track of state for field: _plotPerForecast
     */
    private boolean _has_plotPerForecast;

    /**
     * This raw list holds only String ids, because the typed methods below are the only ones that
     * add to it. The constructor creates it and it is never replaced.
     */
    private java.util.ArrayList _explorerFilterIdList;

    /**
     * Location to open in table report, also used for explorer the map and chart tab when this
     * is the first displayed location.
     */
    private java.lang.String _explorerLocationId;

    /**
     * This raw list holds only DisplayComplexTypeChoice3 elements. The constructor creates it and
     * it is never reassigned, so it is never null.
     */
    private java.util.ArrayList _displayComplexTypeChoice3List;

    /**
     * This raw list holds String ids and follows the same rules as the explorer filter id list.
     */
    private java.util.ArrayList _moduleInstanceIdList;

    private nl.ixvodex.fews.castor.ModuleInstanceIdPatternSequence _moduleInstanceIdPatternSequence;

    private nl.ixvodex.fews.castor.TimeSeriesFilterNotComplexType _not;

    /**
     * This raw list holds only DisplayComplexTypeChoice4 elements and is never null after
     * construction.
     */
    private java.util.ArrayList _displayComplexTypeChoice4List;

    private nl.ixvodex.fews.castor.ConstraintsComplexType _locationConstraints;

    /**
     * This raw list holds only DisplayComplexTypeChoice5 elements and is never null after
     * construction.
     */
    private java.util.ArrayList _displayComplexTypeChoice5List;

    /**
     * Used to specify time axis ticks. The time axis ticks are vertical lines. By default only
     * the labels of the time axis ticks are synchronized. Specify the time step at which the
     * ticks will be drawn.
     */
    private nl.ixvodex.fews.castor.TimeStepComplexType _tickTimeStep;

    private nl.ixvodex.fews.castor.DisplayComplexTypeChoice6 _displayComplexTypeChoice6;

    /**
     * Show as function of elevation instead of time.
     */
    private boolean _showAsVerticalProfile;

    /**
     * keeps track of state for field: _showAsVerticalProfile
     */
    private boolean _has_showAsVerticalProfile;

    /**
     * Allows a view period to be defined with respect to the forecast start time. For example
     * show from one hour before forecast start time until the forecast end time. Defining this
     * attribute sets the the purpose to 'display'. This attribute must be consistent with the
     * scroller step.
     */
    private nl.ixvodex.fews.castor.RelativeViewPeriodScrollerComplexType _relativeViewPeriodScroller;

    /**
     * Defines presentation of the table. If not set the function of the dataView table
     * preference item will be used.
     */
    private nl.ixvodex.fews.castor.types.ViewType _displayViewType;

    private nl.ixvodex.fews.castor.StatisticalFunctionChoice _statisticalFunctionChoice;


    //----------------/
    //- Constructors -/
    //----------------/

    public DisplayComplexType() {
        super();
        // The has flag stays false, so a new object reports plotPerForecast as not set even though
        // the getter returns false.
        this._plotPerForecast = false;
        // All five lists are created here and never reassigned. On a new object the counts are 0,
        // enumerations are empty and the array getters return empty arrays instead of failing on
        // null.
        this._explorerFilterIdList = new java.util.ArrayList();
        this._displayComplexTypeChoice3List = new java.util.ArrayList();
        this._moduleInstanceIdList = new java.util.ArrayList();
        this._displayComplexTypeChoice4List = new java.util.ArrayList();
        this._displayComplexTypeChoice5List = new java.util.ArrayList();
        // As with plotPerForecast, hasShowAsVerticalProfile stays false until the setter is
        // called.
        this._showAsVerticalProfile = false;
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vDisplayComplexTypeChoice3
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDisplayComplexTypeChoice3(
            final nl.ixvodex.fews.castor.DisplayComplexTypeChoice3 vDisplayComplexTypeChoice3)
            throws java.lang.IndexOutOfBoundsException {
        // The element is appended with no null or duplicate check, so adding the same element
        // twice stores it twice. Plain add at the end never throws IndexOutOfBoundsException.
        this._displayComplexTypeChoice3List.add(vDisplayComplexTypeChoice3);
    }

    /**
     * 
     * 
     * @param index
     * @param vDisplayComplexTypeChoice3
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDisplayComplexTypeChoice3(
            final int index,
            final nl.ixvodex.fews.castor.DisplayComplexTypeChoice3 vDisplayComplexTypeChoice3)
            throws java.lang.IndexOutOfBoundsException {
        // Valid positions run from 0 to size inclusive. An index equal to size appends, and later
        // elements shift up by one. Any other index makes ArrayList throw
        // IndexOutOfBoundsException.
        this._displayComplexTypeChoice3List.add(index, vDisplayComplexTypeChoice3);
    }

    /**
     * 
     * 
     * @param vDisplayComplexTypeChoice4
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDisplayComplexTypeChoice4(
            final nl.ixvodex.fews.castor.DisplayComplexTypeChoice4 vDisplayComplexTypeChoice4)
            throws java.lang.IndexOutOfBoundsException {
        // The element is appended with no null or duplicate check.
        this._displayComplexTypeChoice4List.add(vDisplayComplexTypeChoice4);
    }

    /**
     * 
     * 
     * @param index
     * @param vDisplayComplexTypeChoice4
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDisplayComplexTypeChoice4(
            final int index,
            final nl.ixvodex.fews.castor.DisplayComplexTypeChoice4 vDisplayComplexTypeChoice4)
            throws java.lang.IndexOutOfBoundsException {
        // The index may range from 0 to size. Index size appends, and anything outside that range
        // throws IndexOutOfBoundsException from ArrayList.
        this._displayComplexTypeChoice4List.add(index, vDisplayComplexTypeChoice4);
    }

    /**
     * 
     * 
     * @param vDisplayComplexTypeChoice5
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDisplayComplexTypeChoice5(
            final nl.ixvodex.fews.castor.DisplayComplexTypeChoice5 vDisplayComplexTypeChoice5)
            throws java.lang.IndexOutOfBoundsException {
        // The element is appended with no null or duplicate check.
        this._displayComplexTypeChoice5List.add(vDisplayComplexTypeChoice5);
    }

    /**
     * 
     * 
     * @param index
     * @param vDisplayComplexTypeChoice5
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDisplayComplexTypeChoice5(
            final int index,
            final nl.ixvodex.fews.castor.DisplayComplexTypeChoice5 vDisplayComplexTypeChoice5)
            throws java.lang.IndexOutOfBoundsException {
        // The index may range from 0 to size. Index size appends, and anything outside that range
        // throws IndexOutOfBoundsException from ArrayList.
        this._displayComplexTypeChoice5List.add(index, vDisplayComplexTypeChoice5);
    }

    /**
     * 
     * 
     * @param vExplorerFilterId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addExplorerFilterId(
            final java.lang.String vExplorerFilterId)
            throws java.lang.IndexOutOfBoundsException {
        // The same id may be added more than once. Null is stored as given.
        this._explorerFilterIdList.add(vExplorerFilterId);
    }

    /**
     * 
     * 
     * @param index
     * @param vExplorerFilterId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addExplorerFilterId(
            final int index,
            final java.lang.String vExplorerFilterId)
            throws java.lang.IndexOutOfBoundsException {
        // Inserting at index 0 into a list of 2 ids gives 3 ids, with the former first id now at
        // index 1.
        this._explorerFilterIdList.add(index, vExplorerFilterId);
    }

    /**
     * 
     * 
     * @param vModuleInstanceId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModuleInstanceId(
            final java.lang.String vModuleInstanceId)
            throws java.lang.IndexOutOfBoundsException {
        // The same id may be added more than once. Null is stored as given.
        this._moduleInstanceIdList.add(vModuleInstanceId);
    }

    /**
     * 
     * 
     * @param index
     * @param vModuleInstanceId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModuleInstanceId(
            final int index,
            final java.lang.String vModuleInstanceId)
            throws java.lang.IndexOutOfBoundsException {
        // The index may range from 0 to size. Later ids shift up by one.
        this._moduleInstanceIdList.add(index, vModuleInstanceId);
    }

    /**
     * Method clearDisplayComplexTypeChoice3.
     */
    public void clearDisplayComplexTypeChoice3(
    ) {
        // The same list object is kept. Arrays returned earlier by the array getter are separate
        // copies and still hold the old elements.
        this._displayComplexTypeChoice3List.clear();
    }

    /**
     * Method clearDisplayComplexTypeChoice4.
     */
    public void clearDisplayComplexTypeChoice4(
    ) {
        this._displayComplexTypeChoice4List.clear();
    }

    /**
     * Method clearDisplayComplexTypeChoice5.
     */
    public void clearDisplayComplexTypeChoice5(
    ) {
        this._displayComplexTypeChoice5List.clear();
    }

    /**
     * Method clearExplorerFilterId.
     */
    public void clearExplorerFilterId(
    ) {
        this._explorerFilterIdList.clear();
    }

    /**
     * Method clearModuleInstanceId.
     */
    public void clearModuleInstanceId(
    ) {
        this._moduleInstanceIdList.clear();
    }

    /**
     * Marks field 'plotPerForecast' as unset; the value itself is kept.
     */
    public void deletePlotPerForecast(
    ) {
        // After this call getPlotPerForecast still returns the last value, so callers must use
        // hasPlotPerForecast to tell an unset field from false.
        this._has_plotPerForecast= false;
    }

    /**
     * Marks field 'showAsVerticalProfile' as unset; the value itself is kept.
     */
    public void deleteShowAsVerticalProfile(
    ) {
        // After this call getShowAsVerticalProfile still returns the last value, so only
        // hasShowAsVerticalProfile shows that the field is unset.
        this._has_showAsVerticalProfile= false;
    }

    /**
     * Method enumerateDisplayComplexTypeChoice3.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.DisplayComplexTypeChoice3 elements
     */
    public java.util.Enumeration enumerateDisplayComplexTypeChoice3(
    ) {
        // The enumeration walks the live list through its iterator. Adding, removing or clearing
        // before the walk ends makes the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._displayComplexTypeChoice3List.iterator());
    }

    /**
     * Method enumerateDisplayComplexTypeChoice4.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.DisplayComplexTypeChoice4 elements
     */
    public java.util.Enumeration enumerateDisplayComplexTypeChoice4(
    ) {
        // This enumeration is backed by the live list, so it must not be used across changes to
        // the list.
        return new org.exolab.castor.util.IteratorEnumeration(this._displayComplexTypeChoice4List.iterator());
    }

    /**
     * Method enumerateDisplayComplexTypeChoice5.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.DisplayComplexTypeChoice5 elements
     */
    public java.util.Enumeration enumerateDisplayComplexTypeChoice5(
    ) {
        // This enumeration is backed by the live list, so it must not be used across changes to
        // the list.
        return new org.exolab.castor.util.IteratorEnumeration(this._displayComplexTypeChoice5List.iterator());
    }

    /**
     * Method enumerateExplorerFilterId.
     * 
     * @return an Enumeration over all java.lang.String elements
     */
    public java.util.Enumeration enumerateExplorerFilterId(
    ) {
        // This enumeration is backed by the live list, so it must not be used across changes to
        // the list.
        return new org.exolab.castor.util.IteratorEnumeration(this._explorerFilterIdList.iterator());
    }

    /**
     * Method enumerateModuleInstanceId.
     * 
     * @return an Enumeration over all java.lang.String elements
     */
    public java.util.Enumeration enumerateModuleInstanceId(
    ) {
        // This enumeration is backed by the live list, so it must not be used across changes to
        // the list.
        return new org.exolab.castor.util.IteratorEnumeration(this._moduleInstanceIdList.iterator());
    }

    /**
     * Returns the value of field 'description'. The field
     * 'description' has the following description: Optional
     * description
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Returns the value of field 'displayComplexTypeChoice'. The
     * field 'displayComplexTypeChoice' has the following
     * description: This element is used to choose one or more plot
     * groups.
     * 
     * @return the value of field 'DisplayComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.DisplayComplexTypeChoice getDisplayComplexTypeChoice(
    ) {
        return this._displayComplexTypeChoice;
    }

    /**
     * Returns the value of field 'displayComplexTypeChoice2'.
     * 
     * @return the value of field 'DisplayComplexTypeChoice2'.
     */
    public nl.ixvodex.fews.castor.DisplayComplexTypeChoice2 getDisplayComplexTypeChoice2(
    ) {
        return this._displayComplexTypeChoice2;
    }

    /**
     * Returns the value of field 'displayComplexTypeChoice3'.
     * 
     * @param index
     * @return the value of field 'DisplayComplexTypeChoice3'.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.DisplayComplexTypeChoice3 getDisplayComplexTypeChoice3(
            final int index)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._displayComplexTypeChoice3List.size())) {
            throw new IndexOutOfBoundsException();
        }

        // The cast cannot fail, because this private list only receives DisplayComplexTypeChoice3
        // values through the typed methods of this class.
        return (nl.ixvodex.fews.castor.DisplayComplexTypeChoice3) _displayComplexTypeChoice3List.get(index);
    }

    /**
     * Returns the value of field 'displayComplexTypeChoice3'.
     * 
     * @return the value of field 'DisplayComplexTypeChoice3'.
     */
    public nl.ixvodex.fews.castor.DisplayComplexTypeChoice3[] getDisplayComplexTypeChoice3(
    ) {
        // A zero-length array makes toArray allocate a new array of exactly the list's size. The
        // result is a copy: changing it does not change the list, and an empty list gives an empty
        // array, never null.
        nl.ixvodex.fews.castor.DisplayComplexTypeChoice3[] array = new nl.ixvodex.fews.castor.DisplayComplexTypeChoice3[0];
        return (nl.ixvodex.fews.castor.DisplayComplexTypeChoice3[]) this._displayComplexTypeChoice3List.toArray(array);
    }

    /**
     * Method getDisplayComplexTypeChoice3Count.
     * 
     * @return the size of this collection
     */
    public int getDisplayComplexTypeChoice3Count(
    ) {
        return this._displayComplexTypeChoice3List.size();
    }

    /**
     * Returns the value of field 'displayComplexTypeChoice4'.
     * 
     * @param index
     * @return the value of field 'DisplayComplexTypeChoice4'.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.DisplayComplexTypeChoice4 getDisplayComplexTypeChoice4(
            final int index)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._displayComplexTypeChoice4List.size())) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds because only DisplayComplexTypeChoice4 values are ever added to this
        // list.
        return (nl.ixvodex.fews.castor.DisplayComplexTypeChoice4) _displayComplexTypeChoice4List.get(index);
    }

    /**
     * Returns the value of field 'displayComplexTypeChoice4'.
     * 
     * @return the value of field 'DisplayComplexTypeChoice4'.
     */
    public nl.ixvodex.fews.castor.DisplayComplexTypeChoice4[] getDisplayComplexTypeChoice4(
    ) {
        // The result is a new array of the list's size, so writes to it do not reach the list. An
        // empty list gives a length-0 array.
        nl.ixvodex.fews.castor.DisplayComplexTypeChoice4[] array = new nl.ixvodex.fews.castor.DisplayComplexTypeChoice4[0];
        return (nl.ixvodex.fews.castor.DisplayComplexTypeChoice4[]) this._displayComplexTypeChoice4List.toArray(array);
    }

    /**
     * Method getDisplayComplexTypeChoice4Count.
     * 
     * @return the size of this collection
     */
    public int getDisplayComplexTypeChoice4Count(
    ) {
        return this._displayComplexTypeChoice4List.size();
    }

    /**
     * Returns the value of field 'displayComplexTypeChoice5'.
     * 
     * @param index
     * @return the value of field 'DisplayComplexTypeChoice5'.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.DisplayComplexTypeChoice5 getDisplayComplexTypeChoice5(
            final int index)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._displayComplexTypeChoice5List.size())) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds because only DisplayComplexTypeChoice5 values are ever added to this
        // list.
        return (nl.ixvodex.fews.castor.DisplayComplexTypeChoice5) _displayComplexTypeChoice5List.get(index);
    }

    /**
     * Returns the value of field 'displayComplexTypeChoice5'.
     * 
     * @return the value of field 'DisplayComplexTypeChoice5'.
     */
    public nl.ixvodex.fews.castor.DisplayComplexTypeChoice5[] getDisplayComplexTypeChoice5(
    ) {
        // The result is a new array of the list's size, so writes to it do not reach the list. An
        // empty list gives a length-0 array.
        nl.ixvodex.fews.castor.DisplayComplexTypeChoice5[] array = new nl.ixvodex.fews.castor.DisplayComplexTypeChoice5[0];
        return (nl.ixvodex.fews.castor.DisplayComplexTypeChoice5[]) this._displayComplexTypeChoice5List.toArray(array);
    }

    /**
     * Method getDisplayComplexTypeChoice5Count.
     * 
     * @return the size of this collection
     */
    public int getDisplayComplexTypeChoice5Count(
    ) {
        return this._displayComplexTypeChoice5List.size();
    }

    /**
     * Returns the value of field 'displayComplexTypeChoice6'.
     * 
     * @return the value of field 'DisplayComplexTypeChoice6'.
     */
    public nl.ixvodex.fews.castor.DisplayComplexTypeChoice6 getDisplayComplexTypeChoice6(
    ) {
        return this._displayComplexTypeChoice6;
    }

    /**
     * Returns the value of field 'displayViewType'. The field
     * 'displayViewType' has the following description: Defines
     * presentation of the table. If not set the function of the
     * dataView table preference item will be used.
     * 
     * @return the value of field 'DisplayViewType'.
     */
    public nl.ixvodex.fews.castor.types.ViewType getDisplayViewType(
    ) {
        return this._displayViewType;
    }

    /**
     * Returns the value of field 'editPermission'.
     * 
     * @return the value of field 'EditPermission'.
     */
    public java.lang.String getEditPermission(
    ) {
        return this._editPermission;
    }

    /**
     * Returns the value of field 'enabledModifierGroups'.
     * 
     * @return the value of field 'EnabledModifierGroups'.
     */
    public nl.ixvodex.fews.castor.EnabledModifierGroups getEnabledModifierGroups(
    ) {
        return this._enabledModifierGroups;
    }

    /**
     * Returns the value of field 'explorerFilterId'.
     * 
     * @param index
     * @return the value of field 'ExplorerFilterId'.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public java.lang.String getExplorerFilterId(
            final int index)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._explorerFilterIdList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds because only String values are ever added to this list.
        return (java.lang.String) _explorerFilterIdList.get(index);
    }

    /**
     * Returns the value of field 'explorerFilterId'.
     * 
     * @return the value of field 'ExplorerFilterId'.
     */
    public java.lang.String[] getExplorerFilterId(
    ) {
        // The result is a copy, so changing it leaves the stored ids as they are. With no ids it
        // returns a length-0 array.
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._explorerFilterIdList.toArray(array);
    }

    /**
     * Method getExplorerFilterIdCount.
     * 
     * @return the size of this collection
     */
    public int getExplorerFilterIdCount(
    ) {
        return this._explorerFilterIdList.size();
    }

    /**
     * Returns the value of field 'explorerLocationId'. The field
     * 'explorerLocationId' has the following description: Location
     * to open in table report, also used for explorer the map and
     * chart tab when this is the first displayed location.
     * 
     * @return the value of field 'ExplorerLocationId'.
     */
    public java.lang.String getExplorerLocationId(
    ) {
        return this._explorerLocationId;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'locationConstraints'.
     * 
     * @return the value of field 'LocationConstraints'.
     */
    public nl.ixvodex.fews.castor.ConstraintsComplexType getLocationConstraints(
    ) {
        return this._locationConstraints;
    }

    /**
     * Returns the value of field 'moduleInstanceId'.
     * 
     * @param index
     * @return the value of field 'ModuleInstanceId'.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public java.lang.String getModuleInstanceId(
            final int index)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._moduleInstanceIdList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds because only String values are ever added to this list.
        return (java.lang.String) _moduleInstanceIdList.get(index);
    }

    /**
     * Returns the value of field 'moduleInstanceId'.
     * 
     * @return the value of field 'ModuleInstanceId'.
     */
    public java.lang.String[] getModuleInstanceId(
    ) {
        // The result is a copy, so changing it leaves the stored ids as they are. With no ids it
        // returns a length-0 array.
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._moduleInstanceIdList.toArray(array);
    }

    /**
     * Method getModuleInstanceIdCount.
     * 
     * @return the size of this collection
     */
    public int getModuleInstanceIdCount(
    ) {
        return this._moduleInstanceIdList.size();
    }

    /**
     * Returns the value of field 'moduleInstanceIdPatternSequence'.
     * 
     * @return the value of field 'ModuleInstanceIdPatternSequence'
     */
    public nl.ixvodex.fews.castor.ModuleInstanceIdPatternSequence getModuleInstanceIdPatternSequence(
    ) {
        return this._moduleInstanceIdPatternSequence;
    }

    /**
     * Returns the value of field 'name'. The field 'name' has the
     * following description: Label of tab in the explorer to
     * display time series
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Returns the value of field 'not'.
     * 
     * @return the value of field 'Not'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesFilterNotComplexType getNot(
    ) {
        return this._not;
    }

    /**
     * Returns the value of field 'plotPerForecast'. The field
     * 'plotPerForecast' has the following description: Plot each
     * forecast as a separate curve
     * 
     * @return the value of field 'PlotPerForecast'.
     */
    public boolean getPlotPerForecast(
    ) {
        // This returns false both when the field was never set and when it was set to false.
        return this._plotPerForecast;
    }

    /**
     * Returns the value of field 'relativeViewPeriodScroller'.
     * The field 'relativeViewPeriodScroller' has the following
     * description: Allows a view period to be defined with respect
     * to the forecast start time. For example show from one hour
     * before forecast start time until the forecast end time.
     * Defining this attribute sets the the purpose to 'display'.
     * This attribute must be consistent with the scroller step.
     * 
     * @return the value of field 'RelativeViewPeriodScroller'.
     */
    public nl.ixvodex.fews.castor.RelativeViewPeriodScrollerComplexType getRelativeViewPeriodScroller(
    ) {
        return this._relativeViewPeriodScroller;
    }

    /**
     * Returns the value of field 'showAsVerticalProfile'. The
     * field 'showAsVerticalProfile' has the following description:
     * Show as function of elevation instead of time.
     * 
     * @return the value of field 'ShowAsVerticalProfile'.
     */
    public boolean getShowAsVerticalProfile(
    ) {
        // This returns false both when the field was never set and when it was set to false.
        return this._showAsVerticalProfile;
    }

    /**
     * Returns the value of field 'statisticalFunctionChoice'.
     * 
     * @return the value of field 'StatisticalFunctionChoice'.
     */
    public nl.ixvodex.fews.castor.StatisticalFunctionChoice getStatisticalFunctionChoice(
    ) {
        return this._statisticalFunctionChoice;
    }

    /**
     * Returns the value of field 'tickTimeStep'. The field
     * 'tickTimeStep' has the following description: Used to
     * specify time axis ticks. The time axis ticks are vertical
     * lines. By default only the labels of the time axis ticks are
     * synchronized. Specify the time step at which the ticks will
     * be drawn.
     * 
     * @return the value of field 'TickTimeStep'.
     */
    public nl.ixvodex.fews.castor.TimeStepComplexType getTickTimeStep(
    ) {
        return this._tickTimeStep;
    }

    /**
     * Returns the value of field 'viewPermission'. The field
     * 'viewPermission' has the following description: Id of view
     * permission, used by all filters.
     * 
     * @return the value of field 'ViewPermission'.
     */
    public java.lang.String getViewPermission(
    ) {
        return this._viewPermission;
    }

    /**
     * Method hasPlotPerForecast.
     * 
     * @return true if PlotPerForecast has been set
     */
    public boolean hasPlotPerForecast(
    ) {
        // This is true only after setPlotPerForecast. deletePlotPerForecast is the only other
        // method that changes it.
        return this._has_plotPerForecast;
    }

    /**
     * Method hasShowAsVerticalProfile.
     * 
     * @return true if ShowAsVerticalProfile has been set
     */
    public boolean hasShowAsVerticalProfile(
    ) {
        // This is true only after setShowAsVerticalProfile, and deleteShowAsVerticalProfile resets
        // it.
        return this._has_showAsVerticalProfile;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Only ValidationException is turned into false. Any other exception thrown during
        // validation propagates to the caller.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeDisplayComplexTypeChoice3.
     * 
     * @param vDisplayComplexTypeChoice3
     * @return true if the object was removed from the collection.
     */
    public boolean removeDisplayComplexTypeChoice3(
            final nl.ixvodex.fews.castor.DisplayComplexTypeChoice3 vDisplayComplexTypeChoice3) {
        // Only the first element equal to the argument is removed, so one of two duplicates stays.
        // When nothing matches, the result is false and the list is unchanged.
        boolean removed = _displayComplexTypeChoice3List.remove(vDisplayComplexTypeChoice3);
        return removed;
    }

    /**
     * Method removeDisplayComplexTypeChoice4.
     * 
     * @param vDisplayComplexTypeChoice4
     * @return true if the object was removed from the collection.
     */
    public boolean removeDisplayComplexTypeChoice4(
            final nl.ixvodex.fews.castor.DisplayComplexTypeChoice4 vDisplayComplexTypeChoice4) {
        boolean removed = _displayComplexTypeChoice4List.remove(vDisplayComplexTypeChoice4);
        return removed;
    }

    /**
     * Method removeDisplayComplexTypeChoice5.
     * 
     * @param vDisplayComplexTypeChoice5
     * @return true if the object was removed from the collection.
     */
    public boolean removeDisplayComplexTypeChoice5(
            final nl.ixvodex.fews.castor.DisplayComplexTypeChoice5 vDisplayComplexTypeChoice5) {
        boolean removed = _displayComplexTypeChoice5List.remove(vDisplayComplexTypeChoice5);
        return removed;
    }

    /**
     * Method removeExplorerFilterId.
     * 
     * @param vExplorerFilterId
     * @return true if the object was removed from the collection.
     */
    public boolean removeExplorerFilterId(
            final java.lang.String vExplorerFilterId) {
        // String ids match by content, so any equal string removes the first stored occurrence.
        boolean removed = _explorerFilterIdList.remove(vExplorerFilterId);
        return removed;
    }

    /**
     * Method removeModuleInstanceId.
     * 
     * @param vModuleInstanceId
     * @return true if the object was removed from the collection.
     */
    public boolean removeModuleInstanceId(
            final java.lang.String vModuleInstanceId) {
        // String ids match by content, so any equal string removes the first stored occurrence.
        boolean removed = _moduleInstanceIdList.remove(vModuleInstanceId);
        return removed;
    }

    /**
     * Sets the value of field 'description'. The field
     * 'description' has the following description: Optional
     * description
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'displayComplexTypeChoice'. The
     * field 'displayComplexTypeChoice' has the following
     * description: This element is used to choose one or more plot
     * groups.
     * 
     * @param displayComplexTypeChoice the value of field
     * 'displayComplexTypeChoice'.
     */
    public void setDisplayComplexTypeChoice(
            final nl.ixvodex.fews.castor.DisplayComplexTypeChoice displayComplexTypeChoice) {
        this._displayComplexTypeChoice = displayComplexTypeChoice;
    }

    /**
     * Sets the value of field 'displayComplexTypeChoice2'.
     * 
     * @param displayComplexTypeChoice2 the value of field
     * 'displayComplexTypeChoice2'.
     */
    public void setDisplayComplexTypeChoice2(
            final nl.ixvodex.fews.castor.DisplayComplexTypeChoice2 displayComplexTypeChoice2) {
        this._displayComplexTypeChoice2 = displayComplexTypeChoice2;
    }

    /**
     * 
     * 
     * @param index
     * @param vDisplayComplexTypeChoice3
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setDisplayComplexTypeChoice3(
            final int index,
            final nl.ixvodex.fews.castor.DisplayComplexTypeChoice3 vDisplayComplexTypeChoice3)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._displayComplexTypeChoice3List.size())) {
            throw new IndexOutOfBoundsException();
        }

        // The element is replaced in place, so the list size stays the same.
        this._displayComplexTypeChoice3List.set(index, vDisplayComplexTypeChoice3);
    }

    /**
     * 
     * 
     * @param vDisplayComplexTypeChoice3Array
     */
    public void setDisplayComplexTypeChoice3(
            final nl.ixvodex.fews.castor.DisplayComplexTypeChoice3[] vDisplayComplexTypeChoice3Array) {
        //-- copy array
        _displayComplexTypeChoice3List.clear();

        // The list is cleared before the loop, so a null array throws NullPointerException with
        // the list already empty. Null entries in the array are copied in as they are, and later
        // changes to the array do not affect the list.
        for (int i = 0; i < vDisplayComplexTypeChoice3Array.length; i++) {
                this._displayComplexTypeChoice3List.add(vDisplayComplexTypeChoice3Array[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vDisplayComplexTypeChoice4
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setDisplayComplexTypeChoice4(
            final int index,
            final nl.ixvodex.fews.castor.DisplayComplexTypeChoice4 vDisplayComplexTypeChoice4)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._displayComplexTypeChoice4List.size())) {
            throw new IndexOutOfBoundsException();
        }

        this._displayComplexTypeChoice4List.set(index, vDisplayComplexTypeChoice4);
    }

    /**
     * 
     * 
     * @param vDisplayComplexTypeChoice4Array
     */
    public void setDisplayComplexTypeChoice4(
            final nl.ixvodex.fews.castor.DisplayComplexTypeChoice4[] vDisplayComplexTypeChoice4Array) {
        //-- copy array
        _displayComplexTypeChoice4List.clear();

        // The list is cleared before copying, so a null array leaves it empty and then throws
        // NullPointerException.
        for (int i = 0; i < vDisplayComplexTypeChoice4Array.length; i++) {
                this._displayComplexTypeChoice4List.add(vDisplayComplexTypeChoice4Array[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vDisplayComplexTypeChoice5
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setDisplayComplexTypeChoice5(
            final int index,
            final nl.ixvodex.fews.castor.DisplayComplexTypeChoice5 vDisplayComplexTypeChoice5)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._displayComplexTypeChoice5List.size())) {
            throw new IndexOutOfBoundsException();
        }

        this._displayComplexTypeChoice5List.set(index, vDisplayComplexTypeChoice5);
    }

    /**
     * 
     * 
     * @param vDisplayComplexTypeChoice5Array
     */
    public void setDisplayComplexTypeChoice5(
            final nl.ixvodex.fews.castor.DisplayComplexTypeChoice5[] vDisplayComplexTypeChoice5Array) {
        //-- copy array
        _displayComplexTypeChoice5List.clear();

        // The list is cleared before copying, so a null array leaves it empty and then throws
        // NullPointerException.
        for (int i = 0; i < vDisplayComplexTypeChoice5Array.length; i++) {
                this._displayComplexTypeChoice5List.add(vDisplayComplexTypeChoice5Array[i]);
        }
    }

    /**
     * Sets the value of field 'displayComplexTypeChoice6'.
     * 
     * @param displayComplexTypeChoice6 the value of field
     * 'displayComplexTypeChoice6'.
     */
    public void setDisplayComplexTypeChoice6(
            final nl.ixvodex.fews.castor.DisplayComplexTypeChoice6 displayComplexTypeChoice6) {
        this._displayComplexTypeChoice6 = displayComplexTypeChoice6;
    }

    /**
     * Sets the value of field 'displayViewType'. The field
     * 'displayViewType' has the following description: Defines
     * presentation of the table. If not set the function of the
     * dataView table preference item will be used.
     * 
     * @param displayViewType the value of field 'displayViewType'.
     */
    public void setDisplayViewType(
            final nl.ixvodex.fews.castor.types.ViewType displayViewType) {
        this._displayViewType = displayViewType;
    }

    /**
     * Sets the value of field 'editPermission'.
     * 
     * @param editPermission the value of field 'editPermission'.
     */
    public void setEditPermission(
            final java.lang.String editPermission) {
        this._editPermission = editPermission;
    }

    /**
     * Sets the value of field 'enabledModifierGroups'.
     * 
     * @param enabledModifierGroups the value of field
     * 'enabledModifierGroups'.
     */
    public void setEnabledModifierGroups(
            final nl.ixvodex.fews.castor.EnabledModifierGroups enabledModifierGroups) {
        this._enabledModifierGroups = enabledModifierGroups;
    }

    /**
     * 
     * 
     * @param index
     * @param vExplorerFilterId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setExplorerFilterId(
            final int index,
            final java.lang.String vExplorerFilterId)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._explorerFilterIdList.size())) {
            throw new IndexOutOfBoundsException();
        }

        this._explorerFilterIdList.set(index, vExplorerFilterId);
    }

    /**
     * 
     * 
     * @param vExplorerFilterIdArray
     */
    public void setExplorerFilterId(
            final java.lang.String[] vExplorerFilterIdArray) {
        //-- copy array
        _explorerFilterIdList.clear();

        // The ids are copied one by one, so later changes to the passed array do not reach this
        // list.
        for (int i = 0; i < vExplorerFilterIdArray.length; i++) {
                this._explorerFilterIdList.add(vExplorerFilterIdArray[i]);
        }
    }

    /**
     * Sets the value of field 'explorerLocationId'. The field
     * 'explorerLocationId' has the following description: Location
     * to open in table report, also used for explorer the map and
     * chart tab when this is the first displayed location.
     * 
     * @param explorerLocationId the value of field
     * 'explorerLocationId'.
     */
    public void setExplorerLocationId(
            final java.lang.String explorerLocationId) {
        this._explorerLocationId = explorerLocationId;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'locationConstraints'.
     * 
     * @param locationConstraints the value of field
     * 'locationConstraints'.
     */
    public void setLocationConstraints(
            final nl.ixvodex.fews.castor.ConstraintsComplexType locationConstraints) {
        this._locationConstraints = locationConstraints;
    }

    /**
     * 
     * 
     * @param index
     * @param vModuleInstanceId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setModuleInstanceId(
            final int index,
            final java.lang.String vModuleInstanceId)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._moduleInstanceIdList.size())) {
            throw new IndexOutOfBoundsException();
        }

        this._moduleInstanceIdList.set(index, vModuleInstanceId);
    }

    /**
     * 
     * 
     * @param vModuleInstanceIdArray
     */
    public void setModuleInstanceId(
            final java.lang.String[] vModuleInstanceIdArray) {
        //-- copy array
        _moduleInstanceIdList.clear();

        // The ids are copied one by one, so later changes to the passed array do not reach this
        // list.
        for (int i = 0; i < vModuleInstanceIdArray.length; i++) {
                this._moduleInstanceIdList.add(vModuleInstanceIdArray[i]);
        }
    }

    /**
     * Sets the value of field 'moduleInstanceIdPatternSequence'.
     * 
     * @param moduleInstanceIdPatternSequence the value of field
     * 'moduleInstanceIdPatternSequence'.
     */
    public void setModuleInstanceIdPatternSequence(
            final nl.ixvodex.fews.castor.ModuleInstanceIdPatternSequence moduleInstanceIdPatternSequence) {
        this._moduleInstanceIdPatternSequence = moduleInstanceIdPatternSequence;
    }

    /**
     * Sets the value of field 'name'. The field 'name' has the
     * following description: Label of tab in the explorer to
     * display time series
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'not'.
     * 
     * @param not the value of field 'not'.
     */
    public void setNot(
            final nl.ixvodex.fews.castor.TimeSeriesFilterNotComplexType not) {
        this._not = not;
    }

    /**
     * Sets the value of field 'plotPerForecast'. The field
     * 'plotPerForecast' has the following description: Plot each
     * forecast as a separate curve
     * 
     * @param plotPerForecast the value of field 'plotPerForecast'.
     */
    public void setPlotPerForecast(
            final boolean plotPerForecast) {
        this._plotPerForecast = plotPerForecast;
        // The has flag is set even when the value is false. This is what tells an explicit false
        // apart from a field that is absent.
        this._has_plotPerForecast = true;
    }

    /**
     * Sets the value of field 'relativeViewPeriodScroller'. The
     * field 'relativeViewPeriodScroller' has the following
     * description: Allows a view period to be defined with respect
     * to the forecast start time. For example show from one hour
     * before forecast start time until the forecast end time.
     * Defining this attribute sets the the purpose to 'display'.
     * This attribute must be consistent with the scroller step.
     * 
     * @param relativeViewPeriodScroller the value of field
     * 'relativeViewPeriodScroller'.
     */
    public void setRelativeViewPeriodScroller(
            final nl.ixvodex.fews.castor.RelativeViewPeriodScrollerComplexType relativeViewPeriodScroller) {
        this._relativeViewPeriodScroller = relativeViewPeriodScroller;
    }

    /**
     * Sets the value of field 'showAsVerticalProfile'. The field
     * 'showAsVerticalProfile' has the following description: Show
     * as function of elevation instead of time.
     * 
     * @param showAsVerticalProfile the value of field
     * 'showAsVerticalProfile'.
     */
    public void setShowAsVerticalProfile(
            final boolean showAsVerticalProfile) {
        this._showAsVerticalProfile = showAsVerticalProfile;
        // The has flag is set even when the value is false, so an explicit false can be told apart
        // from an unset field.
        this._has_showAsVerticalProfile = true;
    }

    /**
     * Sets the value of field 'statisticalFunctionChoice'.
     * 
     * @param statisticalFunctionChoice the value of field
     * 'statisticalFunctionChoice'.
     */
    public void setStatisticalFunctionChoice(
            final nl.ixvodex.fews.castor.StatisticalFunctionChoice statisticalFunctionChoice) {
        this._statisticalFunctionChoice = statisticalFunctionChoice;
    }

    /**
     * Sets the value of field 'tickTimeStep'. The field
     * 'tickTimeStep' has the following description: Used to
     * specify time axis ticks. The time axis ticks are vertical
     * lines. By default only the labels of the time axis ticks are
     * synchronized. Specify the time step at which the ticks will
     * be drawn.
     * 
     * @param tickTimeStep the value of field 'tickTimeStep'.
     */
    public void setTickTimeStep(
            final nl.ixvodex.fews.castor.TimeStepComplexType tickTimeStep) {
        this._tickTimeStep = tickTimeStep;
    }

    /**
     * Sets the value of field 'viewPermission'. The field
     * 'viewPermission' has the following description: Id of view
     * permission, used by all filters.
     * 
     * @param viewPermission the value of field 'viewPermission'.
     */
    public void setViewPermission(
            final java.lang.String viewPermission) {
        this._viewPermission = viewPermission;
    }

    /**
     * Method unmarshalDisplayComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.DisplayComplexType
     */
    public static nl.ixvodex.fews.castor.DisplayComplexType unmarshalDisplayComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.DisplayComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.DisplayComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
            throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on every call, and nothing from the check is kept on this
        // object.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

//-- nl.ixvodex.fews.castor.DisplayComplexTypeChoice2[] getDisplayComplexTypeChoice2() 

	public int getDisplayComplexTypeChoice2Count(
	)
	{
		return this._displayComplexTypeChoice2List.size();
	}

//-- nl.ixvodex.fews.castor.DisplayComplexTypeChoice4 getDisplayComplexTypeChoice4() 

	public int getDisplayComplexTypeChoiceCount(
	)
	{
		return this._displayComplexTypeChoiceList.size();
	}

	/**
	 * Returns the value of field 'displayComplexTypeChoice' at index.
	 * 
	 * @param index
	 * @return the value of field 'DisplayComplexTypeChoice'.
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public nl.ixvodex.fews.castor.DisplayComplexTypeChoice getDisplayComplexTypeChoice(
			final int index)
			throws java.lang.IndexOutOfBoundsException
	{
		if (index < 0 || index >= this._displayComplexTypeChoiceList.size()) {
			throw new IndexOutOfBoundsException("getDisplayComplexTypeChoice: Index value '" + index + "' not in range [0.." + (this._displayComplexTypeChoiceList.size() - 1) + "]");
		}
		return (nl.ixvodex.fews.castor.DisplayComplexTypeChoice) this._displayComplexTypeChoiceList.get(index);
	}

	/**
	 * Returns the value of field 'displayComplexTypeChoice2' at index.
	 * 
	 * @param index
	 * @return the value of field 'DisplayComplexTypeChoice2'.
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public nl.ixvodex.fews.castor.DisplayComplexTypeChoice2 getDisplayComplexTypeChoice2(
			final int index)
			throws java.lang.IndexOutOfBoundsException
	{
		if (index < 0 || index >= this._displayComplexTypeChoice2List.size()) {
			throw new IndexOutOfBoundsException("getDisplayComplexTypeChoice2: Index value '" + index + "' not in range [0.." + (this._displayComplexTypeChoice2List.size() - 1) + "]");
		}
		return (nl.ixvodex.fews.castor.DisplayComplexTypeChoice2) this._displayComplexTypeChoice2List.get(index);
	}

	/**
	 * Returns the value of field 'nrOfRecentForecasts'.
	 * 
	 * @return the value of field 'NrOfRecentForecasts'.
	 */
	public int getNrOfRecentForecasts(
	)
	{
		// Returned whether or not it was ever set. Callers use hasNrOfRecentForecasts to tell an
		// explicit 0 from the initial 0.
		return this._nrOfRecentForecasts;
	}

	/**
	 * Returns the value of field 'relativeViewPeriod'.
	 * 
	 * @return the value of field 'RelativeViewPeriod'.
	 */
	public TimeSeriesSetRelativePeriodComplexType getRelativeViewPeriod(
	)
	{
		return this._relativeViewPeriod;
	}

}
