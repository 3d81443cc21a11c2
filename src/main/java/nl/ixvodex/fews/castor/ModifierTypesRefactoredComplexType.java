/*
 * Holds one modifier configuration as a bean that Castor maps to and from XML. Ten kinds of
 * modifier are kept in ordered lists, and five more are single optional objects. Each list has the
 * same set of methods: append, insert at an index, clear, enumerate, count, remove, and get or set
 * either one element by index or the whole list through an array. Each single object has a plain
 * getter and setter. Marshal writes this object out, the static unmarshal method builds one from a
 * Reader, and validate and isValid check it with Castor's Validator.
 */
package nl.ixvodex.fews.castor;

/**
 * conveys the specification of all Modifiers (refactored).
 */
public class ModifierTypesRefactoredComplexType implements java.io.Serializable
{
    /**
     * Ordered missing-value modifiers. Like every list field here, it is created in the
     * constructor and never reassigned, so it is never null and callers only ever change its
     * contents.
     */
    private java.util.ArrayList<MissingValueModifierComplexType> _missingValueModifierList;

    /**
     * Ordered time-series modifiers. Order is insertion order unless an indexed add or set puts an
     * element at a chosen position.
     */
    private java.util.ArrayList<TimeSeriesModifierComplexType> _timeSeriesModifierList;

    /**
     * Ordered constant-value modifiers, handled by the same method set as the other lists.
     */
    private java.util.ArrayList<ConstantValueModifierComplexType> _constantValueModifierList;

    /**
     * Ordered single-value modifiers. The element type is SingleValueModifierTypeComplexType,
     * while the method names drop the "Type" part.
     */
    private java.util.ArrayList<SingleValueModifierTypeComplexType> _singleValueModifierList;

    /**
     * Ordered enumeration modifiers. The name refers to the modifier kind, not to
     * java.util.Enumeration.
     */
    private java.util.ArrayList<EnumerationModifierComplexType> _enumerationModifierList;

    /**
     * Ordered mark-unreliable modifiers.
     */
    private java.util.ArrayList<MarkUnreliableModifierComplexType> _markUnreliableModifierList;

    /**
     * Single optional element. It stays null until setAdjustQModifiers is called, because the
     * constructor sets up only the lists.
     */
    private AdjustQModifiersComplexType _adjustQModifiers;

    /**
     * Single optional element, null until set. There is no clear or remove for it; passing null to
     * the setter is the only way to unset it.
     */
    private TimeShiftConstantModifiersComplexType _timeShiftConstantModifiers;

    /**
     * Single optional element, null until setSampleHistoricalModifiers is called.
     */
    private SampleHistoricalModifiersComplexType _sampleHistoricalModifiers;

    /**
     * Single optional element, null until setMergeSimpleModifiers is called.
     */
    private MergeSimpleModifiersComplexType _mergeSimpleModifiers;

    /**
     * Ordered compound modifiers.
     */
    private java.util.ArrayList<CompoundModifierComplexType> _compoundModifierList;

    /**
     * Ordered switch-option modifiers.
     */
    private java.util.ArrayList<SwitchOptionModifierComplexType> _switchOptionModifierList;

    /**
     * Ordered module-parameter modifiers.
     */
    private java.util.ArrayList<ModuleParameterModifierComplexType> _moduleParameterModifierList;

    /**
     * Single optional element, null until setUnitHydrographModifiers is called.
     */
    private UnitHydrographModifiersComplexType _unitHydrographModifiers;

    /**
     * Ordered modifier groups. Like the other lists, an empty list and an absent element are the
     * same state here.
     */
    private java.util.ArrayList<ModifiersGroupComplexType> _modifiersGroupList;

    /**
     * Creates an empty configuration. All ten lists start empty and all five single elements start
     * null.
     */
    public ModifierTypesRefactoredComplexType() {
        super();
        // The lists are built here so that no accessor needs a null check. The add, clear and
        // count methods work on a fresh object straight away.
        _missingValueModifierList = new java.util.ArrayList<MissingValueModifierComplexType>();
        _timeSeriesModifierList = new java.util.ArrayList<TimeSeriesModifierComplexType>();
        _constantValueModifierList = new java.util.ArrayList<ConstantValueModifierComplexType>();
        _singleValueModifierList = new java.util.ArrayList<SingleValueModifierTypeComplexType>();
        _enumerationModifierList = new java.util.ArrayList<EnumerationModifierComplexType>();
        _markUnreliableModifierList = new java.util.ArrayList<MarkUnreliableModifierComplexType>();
        _compoundModifierList = new java.util.ArrayList<CompoundModifierComplexType>();
        _switchOptionModifierList = new java.util.ArrayList<SwitchOptionModifierComplexType>();
        _moduleParameterModifierList = new java.util.ArrayList<ModuleParameterModifierComplexType>();
        _modifiersGroupList = new java.util.ArrayList<ModifiersGroupComplexType>();
    }

    /**
     * Appends at the end of the list. ArrayList accepts null, so a null modifier is stored and
     * later counted, returned and enumerated like any other element.
     */
    public void addCompoundModifier(final CompoundModifierComplexType vCompoundModifier) throws java.lang.IndexOutOfBoundsException {
        _compoundModifierList.add(vCompoundModifier);
    }

    /**
     * Inserts at the given position and shifts the element there, and all later ones, up by one.
     * ArrayList accepts positions 0 through size. For a list of size 3, index 3 appends, and index
     * 4 or -1 throws IndexOutOfBoundsException with nothing changed.
     */
    public void addCompoundModifier(final int index, final CompoundModifierComplexType vCompoundModifier) throws java.lang.IndexOutOfBoundsException {
        _compoundModifierList.add(index, vCompoundModifier);
    }

    /**
     * Appends a constant-value modifier at the end of its list.
     */
    public void addConstantValueModifier(final ConstantValueModifierComplexType vConstantValueModifier) throws java.lang.IndexOutOfBoundsException {
        _constantValueModifierList.add(vConstantValueModifier);
    }

    /**
     * Inserts at position 0 through size and shifts later elements up, as the other indexed adds
     * do.
     */
    public void addConstantValueModifier(final int index, final ConstantValueModifierComplexType vConstantValueModifier) throws java.lang.IndexOutOfBoundsException {
        _constantValueModifierList.add(index, vConstantValueModifier);
    }

    /**
     * Appends an enumeration modifier at the end of its list.
     */
    public void addEnumerationModifier(final EnumerationModifierComplexType vEnumerationModifier) throws java.lang.IndexOutOfBoundsException {
        _enumerationModifierList.add(vEnumerationModifier);
    }

    /**
     * Inserts at position 0 through size. An index outside that range throws and leaves the list
     * unchanged.
     */
    public void addEnumerationModifier(final int index, final EnumerationModifierComplexType vEnumerationModifier) throws java.lang.IndexOutOfBoundsException {
        _enumerationModifierList.add(index, vEnumerationModifier);
    }

    /**
     * Appends a mark-unreliable modifier.
     */
    public void addMarkUnreliableModifier(final MarkUnreliableModifierComplexType vMarkUnreliableModifier) throws java.lang.IndexOutOfBoundsException {
        _markUnreliableModifierList.add(vMarkUnreliableModifier);
    }

    /**
     * Inserts a mark-unreliable modifier at position 0 through size.
     */
    public void addMarkUnreliableModifier(final int index, final MarkUnreliableModifierComplexType vMarkUnreliableModifier) throws java.lang.IndexOutOfBoundsException {
        _markUnreliableModifierList.add(index, vMarkUnreliableModifier);
    }

    /**
     * Appends a missing-value modifier.
     */
    public void addMissingValueModifier(final MissingValueModifierComplexType vMissingValueModifier) throws java.lang.IndexOutOfBoundsException {
        _missingValueModifierList.add(vMissingValueModifier);
    }

    /**
     * Inserts a missing-value modifier at position 0 through size.
     */
    public void addMissingValueModifier(final int index, final MissingValueModifierComplexType vMissingValueModifier) throws java.lang.IndexOutOfBoundsException {
        _missingValueModifierList.add(index, vMissingValueModifier);
    }

    /**
     * Appends a modifier group.
     */
    public void addModifiersGroup(final ModifiersGroupComplexType vModifiersGroup) throws java.lang.IndexOutOfBoundsException {
        _modifiersGroupList.add(vModifiersGroup);
    }

    /**
     * Inserts a modifier group at position 0 through size.
     */
    public void addModifiersGroup(final int index, final ModifiersGroupComplexType vModifiersGroup) throws java.lang.IndexOutOfBoundsException {
        _modifiersGroupList.add(index, vModifiersGroup);
    }

    /**
     * Appends a module-parameter modifier.
     */
    public void addModuleParameterModifier(final ModuleParameterModifierComplexType vModuleParameterModifier) throws java.lang.IndexOutOfBoundsException {
        _moduleParameterModifierList.add(vModuleParameterModifier);
    }

    /**
     * Inserts a module-parameter modifier at position 0 through size.
     */
    public void addModuleParameterModifier(final int index, final ModuleParameterModifierComplexType vModuleParameterModifier) throws java.lang.IndexOutOfBoundsException {
        _moduleParameterModifierList.add(index, vModuleParameterModifier);
    }

    /**
     * Appends a single-value modifier.
     */
    public void addSingleValueModifier(final SingleValueModifierTypeComplexType vSingleValueModifier) throws java.lang.IndexOutOfBoundsException {
        _singleValueModifierList.add(vSingleValueModifier);
    }

    /**
     * Inserts a single-value modifier at position 0 through size.
     */
    public void addSingleValueModifier(final int index, final SingleValueModifierTypeComplexType vSingleValueModifier) throws java.lang.IndexOutOfBoundsException {
        _singleValueModifierList.add(index, vSingleValueModifier);
    }

    /**
     * Appends a switch-option modifier.
     */
    public void addSwitchOptionModifier(final SwitchOptionModifierComplexType vSwitchOptionModifier) throws java.lang.IndexOutOfBoundsException {
        _switchOptionModifierList.add(vSwitchOptionModifier);
    }

    /**
     * Inserts a switch-option modifier at position 0 through size.
     */
    public void addSwitchOptionModifier(final int index, final SwitchOptionModifierComplexType vSwitchOptionModifier) throws java.lang.IndexOutOfBoundsException {
        _switchOptionModifierList.add(index, vSwitchOptionModifier);
    }

    /**
     * Appends a time-series modifier.
     */
    public void addTimeSeriesModifier(final TimeSeriesModifierComplexType vTimeSeriesModifier) throws java.lang.IndexOutOfBoundsException {
        _timeSeriesModifierList.add(vTimeSeriesModifier);
    }

    /**
     * Inserts a time-series modifier at position 0 through size.
     */
    public void addTimeSeriesModifier(final int index, final TimeSeriesModifierComplexType vTimeSeriesModifier) throws java.lang.IndexOutOfBoundsException {
        _timeSeriesModifierList.add(index, vTimeSeriesModifier);
    }

    /**
     * Empties the list but keeps the same list object. Any enumeration taken earlier stays tied to
     * this list.
     */
    public void clearCompoundModifier() {
        _compoundModifierList.clear();
    }

    /**
     * Removes every constant-value modifier. The count afterwards is 0.
     */
    public void clearConstantValueModifier() {
        _constantValueModifierList.clear();
    }

    /**
     * Removes every enumeration modifier.
     */
    public void clearEnumerationModifier() {
        _enumerationModifierList.clear();
    }

    /**
     * Removes every mark-unreliable modifier.
     */
    public void clearMarkUnreliableModifier() {
        _markUnreliableModifierList.clear();
    }

    /**
     * Removes every missing-value modifier.
     */
    public void clearMissingValueModifier() {
        _missingValueModifierList.clear();
    }

    /**
     * Removes every modifier group.
     */
    public void clearModifiersGroup() {
        _modifiersGroupList.clear();
    }

    /**
     * Removes every module-parameter modifier.
     */
    public void clearModuleParameterModifier() {
        _moduleParameterModifierList.clear();
    }

    /**
     * Removes every single-value modifier.
     */
    public void clearSingleValueModifier() {
        _singleValueModifierList.clear();
    }

    /**
     * Removes every switch-option modifier.
     */
    public void clearSwitchOptionModifier() {
        _switchOptionModifierList.clear();
    }

    /**
     * Removes every time-series modifier.
     */
    public void clearTimeSeriesModifier() {
        _timeSeriesModifierList.clear();
    }

    /**
     * Wraps the live list's iterator in Castor's IteratorEnumeration, so it walks the current list
     * rather than a copy. ArrayList iterators are fail-fast: changing the list during the walk
     * normally ends it with ConcurrentModificationException.
     */
    public java.util.Enumeration enumerateCompoundModifier() {
        return new org.exolab.castor.util.IteratorEnumeration(_compoundModifierList.iterator());
    }

    /**
     * Live enumeration over the constant-value list, with the same rule against changing the list
     * while walking it.
     */
    public java.util.Enumeration enumerateConstantValueModifier() {
        return new org.exolab.castor.util.IteratorEnumeration(_constantValueModifierList.iterator());
    }

    /**
     * Live enumeration over the enumeration-modifier list.
     */
    public java.util.Enumeration enumerateEnumerationModifier() {
        return new org.exolab.castor.util.IteratorEnumeration(_enumerationModifierList.iterator());
    }

    /**
     * Live enumeration over the mark-unreliable list.
     */
    public java.util.Enumeration enumerateMarkUnreliableModifier() {
        return new org.exolab.castor.util.IteratorEnumeration(_markUnreliableModifierList.iterator());
    }

    /**
     * Live enumeration over the missing-value list.
     */
    public java.util.Enumeration enumerateMissingValueModifier() {
        return new org.exolab.castor.util.IteratorEnumeration(_missingValueModifierList.iterator());
    }

    /**
     * Live enumeration over the modifier groups.
     */
    public java.util.Enumeration enumerateModifiersGroup() {
        return new org.exolab.castor.util.IteratorEnumeration(_modifiersGroupList.iterator());
    }

    /**
     * Live enumeration over the module-parameter list.
     */
    public java.util.Enumeration enumerateModuleParameterModifier() {
        return new org.exolab.castor.util.IteratorEnumeration(_moduleParameterModifierList.iterator());
    }

    /**
     * Live enumeration over the single-value list.
     */
    public java.util.Enumeration enumerateSingleValueModifier() {
        return new org.exolab.castor.util.IteratorEnumeration(_singleValueModifierList.iterator());
    }

    /**
     * Live enumeration over the switch-option list.
     */
    public java.util.Enumeration enumerateSwitchOptionModifier() {
        return new org.exolab.castor.util.IteratorEnumeration(_switchOptionModifierList.iterator());
    }

    /**
     * Live enumeration over the time-series list.
     */
    public java.util.Enumeration enumerateTimeSeriesModifier() {
        return new org.exolab.castor.util.IteratorEnumeration(_timeSeriesModifierList.iterator());
    }

    /**
     * Returns the stored object itself, or null if none was set. Changes made through it show up
     * in this configuration.
     */
    public AdjustQModifiersComplexType getAdjustQModifiers() {
        return _adjustQModifiers;
    }

    /**
     * Returns the element at the given position without removing it.
     */
    public CompoundModifierComplexType getCompoundModifier(final int index) throws java.lang.IndexOutOfBoundsException {
        // A negative index is rejected here with an IndexOutOfBoundsException that carries no
        // message, before the list is read.
        if ((index < 0) || (index > _compoundModifierList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return _compoundModifierList.get(index);
    }

    /**
     * Copies the list into a new array of exactly its size. Reordering or replacing entries in the
     * array does not touch the list, but the array holds the same modifier objects, not copies. An
     * empty list gives a zero-length array, never null.
     */
    public CompoundModifierComplexType[] getCompoundModifier() {
        // The size is read once, so the array and the loop bound agree even though the list is
        // read element by element.
        final int size = _compoundModifierList.size();
        final CompoundModifierComplexType[] mArray = new CompoundModifierComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = _compoundModifierList.get(index);
        }
        return mArray;
    }

    /**
     * Number of compound modifiers, which is also one past the highest valid index for get and
     * set.
     */
    public int getCompoundModifierCount() {
        return _compoundModifierList.size();
    }

    /**
     * Returns the constant-value modifier at the given position. A negative index is rejected
     * before the list is read.
     */
    public ConstantValueModifierComplexType getConstantValueModifier(final int index) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _constantValueModifierList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return _constantValueModifierList.get(index);
    }

    /**
     * Snapshot array of the constant-value list. It shares the elements but not the list.
     */
    public ConstantValueModifierComplexType[] getConstantValueModifier() {
        final int size = _constantValueModifierList.size();
        final ConstantValueModifierComplexType[] mArray = new ConstantValueModifierComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = _constantValueModifierList.get(index);
        }
        return mArray;
    }

    /**
     * Number of constant-value modifiers.
     */
    public int getConstantValueModifierCount() {
        return _constantValueModifierList.size();
    }

    /**
     * Returns the enumeration modifier at the given position. Negative indices are rejected first.
     */
    public EnumerationModifierComplexType getEnumerationModifier(final int index) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _enumerationModifierList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return _enumerationModifierList.get(index);
    }

    /**
     * Snapshot array of the enumeration-modifier list, of length equal to the current count.
     */
    public EnumerationModifierComplexType[] getEnumerationModifier() {
        final int size = _enumerationModifierList.size();
        final EnumerationModifierComplexType[] mArray = new EnumerationModifierComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = _enumerationModifierList.get(index);
        }
        return mArray;
    }

    /**
     * Number of enumeration modifiers.
     */
    public int getEnumerationModifierCount() {
        return _enumerationModifierList.size();
    }

    /**
     * Returns the mark-unreliable modifier at the given position.
     */
    public MarkUnreliableModifierComplexType getMarkUnreliableModifier(final int index) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _markUnreliableModifierList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return _markUnreliableModifierList.get(index);
    }

    /**
     * Snapshot array of the mark-unreliable list.
     */
    public MarkUnreliableModifierComplexType[] getMarkUnreliableModifier() {
        final int size = _markUnreliableModifierList.size();
        final MarkUnreliableModifierComplexType[] mArray = new MarkUnreliableModifierComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = _markUnreliableModifierList.get(index);
        }
        return mArray;
    }

    /**
     * Number of mark-unreliable modifiers.
     */
    public int getMarkUnreliableModifierCount() {
        return _markUnreliableModifierList.size();
    }

    /**
     * Returns the stored merge-simple element, or null if unset.
     */
    public MergeSimpleModifiersComplexType getMergeSimpleModifiers() {
        return _mergeSimpleModifiers;
    }

    /**
     * Returns the missing-value modifier at the given position.
     */
    public MissingValueModifierComplexType getMissingValueModifier(final int index) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _missingValueModifierList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return _missingValueModifierList.get(index);
    }

    /**
     * Snapshot array of the missing-value list.
     */
    public MissingValueModifierComplexType[] getMissingValueModifier() {
        final int size = _missingValueModifierList.size();
        final MissingValueModifierComplexType[] mArray = new MissingValueModifierComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = _missingValueModifierList.get(index);
        }
        return mArray;
    }

    /**
     * Number of missing-value modifiers.
     */
    public int getMissingValueModifierCount() {
        return _missingValueModifierList.size();
    }

    /**
     * Returns the modifier group at the given position.
     */
    public ModifiersGroupComplexType getModifiersGroup(final int index) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _modifiersGroupList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return _modifiersGroupList.get(index);
    }

    /**
     * Snapshot array of the modifier groups.
     */
    public ModifiersGroupComplexType[] getModifiersGroup() {
        final int size = _modifiersGroupList.size();
        final ModifiersGroupComplexType[] mArray = new ModifiersGroupComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = _modifiersGroupList.get(index);
        }
        return mArray;
    }

    /**
     * Number of modifier groups.
     */
    public int getModifiersGroupCount() {
        return _modifiersGroupList.size();
    }

    /**
     * Returns the module-parameter modifier at the given position.
     */
    public ModuleParameterModifierComplexType getModuleParameterModifier(final int index) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _moduleParameterModifierList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return _moduleParameterModifierList.get(index);
    }

    /**
     * Snapshot array of the module-parameter list.
     */
    public ModuleParameterModifierComplexType[] getModuleParameterModifier() {
        final int size = _moduleParameterModifierList.size();
        final ModuleParameterModifierComplexType[] mArray = new ModuleParameterModifierComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = _moduleParameterModifierList.get(index);
        }
        return mArray;
    }

    /**
     * Number of module-parameter modifiers.
     */
    public int getModuleParameterModifierCount() {
        return _moduleParameterModifierList.size();
    }

    /**
     * Returns the stored sample-historical element, or null if unset.
     */
    public SampleHistoricalModifiersComplexType getSampleHistoricalModifiers() {
        return _sampleHistoricalModifiers;
    }

    /**
     * Returns the single-value modifier at the given position.
     */
    public SingleValueModifierTypeComplexType getSingleValueModifier(final int index) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _singleValueModifierList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return _singleValueModifierList.get(index);
    }

    /**
     * Snapshot array typed as SingleValueModifierTypeComplexType, of the current count.
     */
    public SingleValueModifierTypeComplexType[] getSingleValueModifier() {
        final int size = _singleValueModifierList.size();
        final SingleValueModifierTypeComplexType[] mArray = new SingleValueModifierTypeComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = _singleValueModifierList.get(index);
        }
        return mArray;
    }

    /**
     * Number of single-value modifiers.
     */
    public int getSingleValueModifierCount() {
        return _singleValueModifierList.size();
    }

    /**
     * Returns the switch-option modifier at the given position.
     */
    public SwitchOptionModifierComplexType getSwitchOptionModifier(final int index) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _switchOptionModifierList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return _switchOptionModifierList.get(index);
    }

    /**
     * Snapshot array of the switch-option list.
     */
    public SwitchOptionModifierComplexType[] getSwitchOptionModifier() {
        final int size = _switchOptionModifierList.size();
        final SwitchOptionModifierComplexType[] mArray = new SwitchOptionModifierComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = _switchOptionModifierList.get(index);
        }
        return mArray;
    }

    /**
     * Number of switch-option modifiers.
     */
    public int getSwitchOptionModifierCount() {
        return _switchOptionModifierList.size();
    }

    /**
     * Returns the time-series modifier at the given position.
     */
    public TimeSeriesModifierComplexType getTimeSeriesModifier(final int index) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _timeSeriesModifierList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return _timeSeriesModifierList.get(index);
    }

    /**
     * Snapshot array of the time-series list.
     */
    public TimeSeriesModifierComplexType[] getTimeSeriesModifier() {
        final int size = _timeSeriesModifierList.size();
        final TimeSeriesModifierComplexType[] mArray = new TimeSeriesModifierComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = _timeSeriesModifierList.get(index);
        }
        return mArray;
    }

    /**
     * Number of time-series modifiers.
     */
    public int getTimeSeriesModifierCount() {
        return _timeSeriesModifierList.size();
    }

    /**
     * Returns the stored time-shift element, or null if unset.
     */
    public TimeShiftConstantModifiersComplexType getTimeShiftConstantModifiers() {
        return _timeShiftConstantModifiers;
    }

    /**
     * Returns the stored unit-hydrograph element, or null if unset.
     */
    public UnitHydrographModifiersComplexType getUnitHydrographModifiers() {
        return _unitHydrographModifiers;
    }

    /**
     * Turns validate's checked ValidationException into false, so callers can test without a try
     * block. Only ValidationException is caught; any other exception from validation still
     * propagates.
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
     * Writes this object as XML to the Writer through Castor's static Marshaller. It can fail with
     * MarshalException, or with ValidationException when the content breaks the mapped schema
     * rules.
     */
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Same marshalling as the Writer form, but the output goes out as SAX events to the given
     * ContentHandler, so the caller decides how the XML is handled.
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Removes the first element equal to the argument, by equals, and shifts later elements down.
     * It returns false and changes nothing if there is no match. Equal duplicates after the first
     * stay in the list.
     */
    public boolean removeCompoundModifier(final CompoundModifierComplexType vCompoundModifier) {
        final boolean removed = _compoundModifierList.remove(vCompoundModifier);
        return removed;
    }

    /**
     * Removes the first equal constant-value modifier and reports whether one was found.
     */
    public boolean removeConstantValueModifier(final ConstantValueModifierComplexType vConstantValueModifier) {
        final boolean removed = _constantValueModifierList.remove(vConstantValueModifier);
        return removed;
    }

    /**
     * Removes the first equal enumeration modifier and reports whether one was found.
     */
    public boolean removeEnumerationModifier(final EnumerationModifierComplexType vEnumerationModifier) {
        final boolean removed = _enumerationModifierList.remove(vEnumerationModifier);
        return removed;
    }

    /**
     * Removes the first equal mark-unreliable modifier.
     */
    public boolean removeMarkUnreliableModifier(final MarkUnreliableModifierComplexType vMarkUnreliableModifier) {
        final boolean removed = _markUnreliableModifierList.remove(vMarkUnreliableModifier);
        return removed;
    }

    /**
     * Removes the first equal missing-value modifier.
     */
    public boolean removeMissingValueModifier(final MissingValueModifierComplexType vMissingValueModifier) {
        final boolean removed = _missingValueModifierList.remove(vMissingValueModifier);
        return removed;
    }

    /**
     * Removes the first equal modifier group.
     */
    public boolean removeModifiersGroup(final ModifiersGroupComplexType vModifiersGroup) {
        final boolean removed = _modifiersGroupList.remove(vModifiersGroup);
        return removed;
    }

    /**
     * Removes the first equal module-parameter modifier.
     */
    public boolean removeModuleParameterModifier(final ModuleParameterModifierComplexType vModuleParameterModifier) {
        final boolean removed = _moduleParameterModifierList.remove(vModuleParameterModifier);
        return removed;
    }

    /**
     * Removes the first equal single-value modifier.
     */
    public boolean removeSingleValueModifier(final SingleValueModifierTypeComplexType vSingleValueModifier) {
        final boolean removed = _singleValueModifierList.remove(vSingleValueModifier);
        return removed;
    }

    /**
     * Removes the first equal switch-option modifier.
     */
    public boolean removeSwitchOptionModifier(final SwitchOptionModifierComplexType vSwitchOptionModifier) {
        final boolean removed = _switchOptionModifierList.remove(vSwitchOptionModifier);
        return removed;
    }

    /**
     * Removes the first equal time-series modifier.
     */
    public boolean removeTimeSeriesModifier(final TimeSeriesModifierComplexType vTimeSeriesModifier) {
        final boolean removed = _timeSeriesModifierList.remove(vTimeSeriesModifier);
        return removed;
    }

    /**
     * Stores the reference as given. Null unsets the element.
     */
    public void setAdjustQModifiers(final AdjustQModifiersComplexType adjustQModifiers) {
        _adjustQModifiers = adjustQModifiers;
    }

    /**
     * Replaces the element at the given position, and the list size stays the same. A negative
     * index is rejected by the guard before the list is touched.
     */
    public void setCompoundModifier(final int index, final CompoundModifierComplexType vCompoundModifier) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _compoundModifierList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _compoundModifierList.set(index, vCompoundModifier);
    }

    /**
     * Replaces the whole list with the array's entries, in array order, by clearing first and then
     * appending. The list keeps its own copies of the references, so later changes to the array
     * are not seen. A null array makes the length read throw NullPointerException after the clear,
     * which leaves the list empty.
     */
    public void setCompoundModifier(final CompoundModifierComplexType[] compoundModifierArray) {
        _compoundModifierList.clear();
        for (int i = 0; i < compoundModifierArray.length; i++) {
            _compoundModifierList.add(compoundModifierArray[i]);
        }
    }

    /**
     * Overwrites one constant-value modifier in place. Negative indices are rejected first.
     */
    public void setConstantValueModifier(final int index, final ConstantValueModifierComplexType vConstantValueModifier) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _constantValueModifierList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _constantValueModifierList.set(index, vConstantValueModifier);
    }

    /**
     * Clears the constant-value list and refills it from the array in order. A zero-length array
     * just leaves the list empty.
     */
    public void setConstantValueModifier(final ConstantValueModifierComplexType[] constantValueModifierArray) {
        _constantValueModifierList.clear();
        for (int i = 0; i < constantValueModifierArray.length; i++) {
            _constantValueModifierList.add(constantValueModifierArray[i]);
        }
    }

    /**
     * Overwrites one enumeration modifier in place.
     */
    public void setEnumerationModifier(final int index, final EnumerationModifierComplexType vEnumerationModifier) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _enumerationModifierList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _enumerationModifierList.set(index, vEnumerationModifier);
    }

    /**
     * Clears the enumeration-modifier list and refills it from the array.
     */
    public void setEnumerationModifier(final EnumerationModifierComplexType[] enumerationModifierArray) {
        _enumerationModifierList.clear();
        for (int i = 0; i < enumerationModifierArray.length; i++) {
            _enumerationModifierList.add(enumerationModifierArray[i]);
        }
    }

    /**
     * Overwrites one mark-unreliable modifier in place.
     */
    public void setMarkUnreliableModifier(final int index, final MarkUnreliableModifierComplexType vMarkUnreliableModifier) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _markUnreliableModifierList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _markUnreliableModifierList.set(index, vMarkUnreliableModifier);
    }

    /**
     * Clears the mark-unreliable list and refills it from the array.
     */
    public void setMarkUnreliableModifier(final MarkUnreliableModifierComplexType[] markUnreliableModifierArray) {
        _markUnreliableModifierList.clear();
        for (int i = 0; i < markUnreliableModifierArray.length; i++) {
            _markUnreliableModifierList.add(markUnreliableModifierArray[i]);
        }
    }

    /**
     * Stores the merge-simple element. Null unsets it.
     */
    public void setMergeSimpleModifiers(final MergeSimpleModifiersComplexType mergeSimpleModifiers) {
        _mergeSimpleModifiers = mergeSimpleModifiers;
    }

    /**
     * Overwrites one missing-value modifier in place.
     */
    public void setMissingValueModifier(final int index, final MissingValueModifierComplexType vMissingValueModifier) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _missingValueModifierList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _missingValueModifierList.set(index, vMissingValueModifier);
    }

    /**
     * Clears the missing-value list and refills it from the array.
     */
    public void setMissingValueModifier(final MissingValueModifierComplexType[] missingValueModifierArray) {
        _missingValueModifierList.clear();
        for (int i = 0; i < missingValueModifierArray.length; i++) {
            _missingValueModifierList.add(missingValueModifierArray[i]);
        }
    }

    /**
     * Overwrites one modifier group in place.
     */
    public void setModifiersGroup(final int index, final ModifiersGroupComplexType vModifiersGroup) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _modifiersGroupList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _modifiersGroupList.set(index, vModifiersGroup);
    }

    /**
     * Clears the modifier groups and refills them from the array.
     */
    public void setModifiersGroup(final ModifiersGroupComplexType[] modifiersGroupArray) {
        _modifiersGroupList.clear();
        for (int i = 0; i < modifiersGroupArray.length; i++) {
            _modifiersGroupList.add(modifiersGroupArray[i]);
        }
    }

    /**
     * Overwrites one module-parameter modifier in place.
     */
    public void setModuleParameterModifier(final int index, final ModuleParameterModifierComplexType vModuleParameterModifier) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _moduleParameterModifierList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _moduleParameterModifierList.set(index, vModuleParameterModifier);
    }

    /**
     * Clears the module-parameter list and refills it from the array.
     */
    public void setModuleParameterModifier(final ModuleParameterModifierComplexType[] moduleParameterModifierArray) {
        _moduleParameterModifierList.clear();
        for (int i = 0; i < moduleParameterModifierArray.length; i++) {
            _moduleParameterModifierList.add(moduleParameterModifierArray[i]);
        }
    }

    /**
     * Stores the sample-historical element. Null unsets it.
     */
    public void setSampleHistoricalModifiers(final SampleHistoricalModifiersComplexType sampleHistoricalModifiers) {
        _sampleHistoricalModifiers = sampleHistoricalModifiers;
    }

    /**
     * Overwrites one single-value modifier in place.
     */
    public void setSingleValueModifier(final int index, final SingleValueModifierTypeComplexType vSingleValueModifier) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _singleValueModifierList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _singleValueModifierList.set(index, vSingleValueModifier);
    }

    /**
     * Clears the single-value list and refills it from the array.
     */
    public void setSingleValueModifier(final SingleValueModifierTypeComplexType[] singleValueModifierArray) {
        _singleValueModifierList.clear();
        for (int i = 0; i < singleValueModifierArray.length; i++) {
            _singleValueModifierList.add(singleValueModifierArray[i]);
        }
    }

    /**
     * Overwrites one switch-option modifier in place.
     */
    public void setSwitchOptionModifier(final int index, final SwitchOptionModifierComplexType vSwitchOptionModifier) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _switchOptionModifierList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _switchOptionModifierList.set(index, vSwitchOptionModifier);
    }

    /**
     * Clears the switch-option list and refills it from the array.
     */
    public void setSwitchOptionModifier(final SwitchOptionModifierComplexType[] switchOptionModifierArray) {
        _switchOptionModifierList.clear();
        for (int i = 0; i < switchOptionModifierArray.length; i++) {
            _switchOptionModifierList.add(switchOptionModifierArray[i]);
        }
    }

    /**
     * Overwrites one time-series modifier in place.
     */
    public void setTimeSeriesModifier(final int index, final TimeSeriesModifierComplexType vTimeSeriesModifier) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _timeSeriesModifierList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _timeSeriesModifierList.set(index, vTimeSeriesModifier);
    }

    /**
     * Clears the time-series list and refills it from the array.
     */
    public void setTimeSeriesModifier(final TimeSeriesModifierComplexType[] timeSeriesModifierArray) {
        _timeSeriesModifierList.clear();
        for (int i = 0; i < timeSeriesModifierArray.length; i++) {
            _timeSeriesModifierList.add(timeSeriesModifierArray[i]);
        }
    }

    /**
     * Stores the time-shift element. Null unsets it.
     */
    public void setTimeShiftConstantModifiers(final TimeShiftConstantModifiersComplexType timeShiftConstantModifiers) {
        _timeShiftConstantModifiers = timeShiftConstantModifiers;
    }

    /**
     * Stores the unit-hydrograph element. Null unsets it.
     */
    public void setUnitHydrographModifiers(final UnitHydrographModifiersComplexType unitHydrographModifiers) {
        _unitHydrographModifiers = unitHydrographModifiers;
    }

    /**
     * Static factory that reads XML from the Reader through Castor's Unmarshaller, bound to this
     * class. The untyped result is cast back to this type. Parse or mapping errors come out as
     * MarshalException, and rule violations as ValidationException.
     */
    public static ModifierTypesRefactoredComplexType unmarshalModifierTypesRefactoredComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (ModifierTypesRefactoredComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(ModifierTypesRefactoredComplexType.class, reader);
    }

    /**
     * A new Castor Validator is made on each call and checks this object. It returns normally when
     * the object is valid and throws ValidationException otherwise, which is the exception isValid
     * relies on.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
