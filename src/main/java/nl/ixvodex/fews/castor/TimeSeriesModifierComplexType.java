/*
 * Extends TimeSeriesModifierBaseComplexType with two ordered lists of TimeSeriesFilterComplexType,
 * six boolean options and four object-valued settings. Each boolean is paired with a _has_ flag
 * that only its setter turns on. Callers tell false from never set by asking the has method, not
 * the getter. The lists grow one item at a time through the add methods and are read back as
 * arrays. The object settings are plain references, where null is the only unset state.
 * Marshalling and validation come from methods inherited from the base type.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesModifierComplexType.
 * 
 * Bound through TimeSeriesModifierComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class TimeSeriesModifierComplexType extends TimeSeriesModifierBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _timeSeriesList.
     */
    private java.util.ArrayList _timeSeriesList;

    /**
     * Field _onlyApplyLastModifier.
     */
    private boolean _onlyApplyLastModifier;

    /**
     * keeps track of state for field: _onlyApplyLastModifier
     */
    private boolean _has_onlyApplyLastModifier;

    /**
     * Field _mergeUnCommittedModifiers.
     */
    private boolean _mergeUnCommittedModifiers;

    /**
     * keeps track of state for field: _mergeUnCommittedModifiers
     */
    private boolean _has_mergeUnCommittedModifiers;

    /**
     * Field _referenceTimeSeriesList.
     */
    private java.util.ArrayList _referenceTimeSeriesList;

    /**
     * Field _softLimits.
     */
    private SoftLimitsComplexType _softLimits;

    /**
     * Field _hardLimits.
     */
    private HardLimitsComplexType _hardLimits;

    /**
     * Field _periodModifierDatesGroup.
     */
    private PeriodModifierDatesGroup _periodModifierDatesGroup;

    /**
     * Field _resolveInWorkflow.
     */
    private boolean _resolveInWorkflow;

    /**
     * keeps track of state for field: _resolveInWorkflow
     */
    private boolean _has_resolveInWorkflow;

    /**
     * Field _resolveInPlots.
     */
    private boolean _resolveInPlots;

    /**
     * keeps track of state for field: _resolveInPlots
     */
    private boolean _has_resolveInPlots;

    /**
     * Field _timeSeriesModifierComplexTypeChoice.
     */
    private TimeSeriesModifierComplexTypeChoice _timeSeriesModifierComplexTypeChoice;

    /**
     * Field _perEnsembleMember.
     */
    private boolean _perEnsembleMember;

    /**
     * keeps track of state for field: _perEnsembleMember
     */
    private boolean _has_perEnsembleMember;

    /**
     * Field _createContinuousModifiers.
     */
    private boolean _createContinuousModifiers;

    /**
     * keeps track of state for field: _createContinuousModifiers
     */
    private boolean _has_createContinuousModifiers;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesModifierComplexType() {
        // Runs the base constructor first, which creates the applyToEnsemble list, before the two
        // lists of this type are created.
        super();
        // Both lists are created here, so the add and get methods never meet a null list. They are
        // raw ArrayLists, so only the add methods' parameter types keep their items
        // TimeSeriesFilterComplexType, and the array casts in the getters depend on that.
        this._timeSeriesList = new java.util.ArrayList();
        this._referenceTimeSeriesList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addReferenceTimeSeries(final TimeSeriesFilterComplexType vReferenceTimeSeries) throws java.lang.IndexOutOfBoundsException {
        // Appends to the end, so getReferenceTimeSeries returns items in call order. Duplicates
        // and null are both kept, as ArrayList accepts them.
        this._referenceTimeSeriesList.add(vReferenceTimeSeries);
    }

    public void addTimeSeries(final TimeSeriesFilterComplexType vTimeSeries) throws java.lang.IndexOutOfBoundsException {
        this._timeSeriesList.add(vTimeSeries);
    }

    /**
     * Clears only the has flag and leaves the stored boolean alone. After
     * setCreateContinuousModifiers(true) and then this call, hasCreateContinuousModifiers is false
     * but getCreateContinuousModifiers still returns true.
     */
    public void deleteCreateContinuousModifiers() {
        this._has_createContinuousModifiers= false;
    }

    public void deleteMergeUnCommittedModifiers() {
        this._has_mergeUnCommittedModifiers= false;
    }

    public void deleteOnlyApplyLastModifier() {
        this._has_onlyApplyLastModifier= false;
    }

    public void deletePerEnsembleMember() {
        this._has_perEnsembleMember= false;
    }

    /**
     * Returns the stored value whether or not it was ever set. A field that was never set reads
     * false, the Java default, so use the has method to tell the two cases apart.
     */
    public boolean getCreateContinuousModifiers() {
        return this._createContinuousModifiers;
    }

    public HardLimitsComplexType getHardLimits() {
        return this._hardLimits;
    }

    public boolean getMergeUnCommittedModifiers() {
        return this._mergeUnCommittedModifiers;
    }

    public boolean getOnlyApplyLastModifier() {
        return this._onlyApplyLastModifier;
    }

    public boolean getPerEnsembleMember() {
        return this._perEnsembleMember;
    }

    public PeriodModifierDatesGroup getPeriodModifierDatesGroup() {
        return this._periodModifierDatesGroup;
    }

    /**
     * Passing a zero-length array makes toArray allocate one of the list's exact size. After two
     * addReferenceTimeSeries calls the result has length 2, in add order, and writing into it
     * leaves the list unchanged.
     */
    public TimeSeriesFilterComplexType[] getReferenceTimeSeries() {
        TimeSeriesFilterComplexType[] array = new TimeSeriesFilterComplexType[0];
        return (TimeSeriesFilterComplexType[]) this._referenceTimeSeriesList.toArray(array);
    }

    public boolean getResolveInPlots() {
        return this._resolveInPlots;
    }

    public boolean getResolveInWorkflow() {
        return this._resolveInWorkflow;
    }

    public SoftLimitsComplexType getSoftLimits() {
        return this._softLimits;
    }

    public TimeSeriesFilterComplexType[] getTimeSeries() {
        TimeSeriesFilterComplexType[] array = new TimeSeriesFilterComplexType[0];
        return (TimeSeriesFilterComplexType[]) this._timeSeriesList.toArray(array);
    }

    public TimeSeriesModifierComplexTypeChoice getTimeSeriesModifierComplexTypeChoice() {
        return this._timeSeriesModifierComplexTypeChoice;
    }

    /**
     * True only after a setter call and until the matching delete. The constructor leaves every
     * has flag false.
     */
    public boolean hasCreateContinuousModifiers() {
        return this._has_createContinuousModifiers;
    }

    public boolean hasMergeUnCommittedModifiers() {
        return this._has_mergeUnCommittedModifiers;
    }

    public boolean hasOnlyApplyLastModifier() {
        return this._has_onlyApplyLastModifier;
    }

    public boolean hasPerEnsembleMember() {
        return this._has_perEnsembleMember;
    }

    /**
     * resolveInPlots and resolveInWorkflow have no delete method, so once set, their has flags
     * cannot be turned off again through this class.
     */
    public boolean hasResolveInPlots() {
        return this._has_resolveInPlots;
    }

    public boolean hasResolveInWorkflow() {
        return this._has_resolveInWorkflow;
    }

    /**
     * Marks the field present whatever the value, so setting false still makes
     * hasCreateContinuousModifiers true.
     */
    public void setCreateContinuousModifiers(final boolean createContinuousModifiers) {
        this._createContinuousModifiers = createContinuousModifiers;
        this._has_createContinuousModifiers = true;
    }

    /**
     * Stored by reference with no has flag, so null is the only unset state. Later changes to the
     * passed object show through the getter.
     */
    public void setHardLimits(final HardLimitsComplexType hardLimits) {
        this._hardLimits = hardLimits;
    }

    public void setMergeUnCommittedModifiers(final boolean mergeUnCommittedModifiers) {
        this._mergeUnCommittedModifiers = mergeUnCommittedModifiers;
        this._has_mergeUnCommittedModifiers = true;
    }

    public void setOnlyApplyLastModifier(final boolean onlyApplyLastModifier) {
        this._onlyApplyLastModifier = onlyApplyLastModifier;
        this._has_onlyApplyLastModifier = true;
    }

    public void setPerEnsembleMember(final boolean perEnsembleMember) {
        this._perEnsembleMember = perEnsembleMember;
        this._has_perEnsembleMember = true;
    }

    public void setPeriodModifierDatesGroup(final PeriodModifierDatesGroup periodModifierDatesGroup) {
        this._periodModifierDatesGroup = periodModifierDatesGroup;
    }

    public void setResolveInPlots(final boolean resolveInPlots) {
        this._resolveInPlots = resolveInPlots;
        this._has_resolveInPlots = true;
    }

    public void setResolveInWorkflow(final boolean resolveInWorkflow) {
        this._resolveInWorkflow = resolveInWorkflow;
        this._has_resolveInWorkflow = true;
    }

    public void setSoftLimits(final SoftLimitsComplexType softLimits) {
        this._softLimits = softLimits;
    }

    /**
     * Stored by reference, like the limits and the dates group, and null leaves the choice unset.
     */
    public void setTimeSeriesModifierComplexTypeChoice(final TimeSeriesModifierComplexTypeChoice timeSeriesModifierComplexTypeChoice) {
        this._timeSeriesModifierComplexTypeChoice = timeSeriesModifierComplexTypeChoice;
    }

}
