/*
 * Holds one block of modifier settings as a plain data object that Castor can turn into XML and
 * back. It has boolean options, each paired with a presence flag, ordered lists of modifier
 * entries, and single optional modifier entries. Every list has the same accessors: append or
 * insert at a position, replace at a position, remove by equality, clear, count, copy out as an
 * array, enumerate, and replace wholesale from an array. Each boolean setter also raises its
 * presence flag and each delete call lowers only that flag, so callers check hasX before trusting
 * getX. Objects are written with Castor's Marshaller, read back with the static unmarshal method
 * and checked with Castor's Validator, whose result isValid turns into true or false.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Every list field is created at declaration and never reassigned; the array setters clear and
 * refill the existing list. A list is therefore never null, only empty. The single entries start
 * as null and stay null until their setter is called. No method synchronizes, so an instance
 * shared between threads needs outside locking.
 */
public class ModifierTypesComplexType implements Serializable {
    /**
     * Starts as false, so getRestoreModifiersWhenApprovingForecastRun returns false until a setter
     * call changes it.
     */
    private boolean _restoreModifiersWhenApprovingForecastRun = false;
    /**
     * Presence flag for the option above; it starts false even though the value already has a
     * default, so hasRestoreModifiersWhenApprovingForecastRun is false while the getter still
     * returns false.
     */
    private boolean _has_restoreModifiersWhenApprovingForecastRun;
    /**
     * Unlike the other three options this one defaults to true. On a fresh object,
     * getRollbackOverlappingModifiers returns true while hasRollbackOverlappingModifiers returns
     * false.
     */
    private boolean _rollbackOverlappingModifiers = true;
    /**
     * Raised only by setRollbackOverlappingModifiers and lowered only by
     * deleteRollbackOverlappingModifiers; the value field is never touched by either change of
     * this flag except through the setter.
     */
    private boolean _has_rollbackOverlappingModifiers;
    /**
     * Default false; read back unchanged by getAutoCommit whether or not the presence flag below
     * is set.
     */
    private boolean _autoCommit = false;
    private boolean _has_autoCommit;
    /**
     * Default false; the presence flag that follows tells an explicit false apart from this
     * default.
     */
    private boolean _autoExtendExpiryTime = false;
    private boolean _has_autoExtendExpiryTime;
    /**
     * Keeps entries in the order they were added or inserted; both the array getter and the
     * enumeration return them in that order.
     */
    private ArrayList<MissingValueModifierComplexType> _missingValueModifierList = new ArrayList<MissingValueModifierComplexType>();
    private ArrayList<TypicalProfileModifierComplexType> _typicalProfileModifierList = new ArrayList<TypicalProfileModifierComplexType>();
    private ArrayList<TimeSeriesModifierComplexType> _timeSeriesModifierList = new ArrayList<TimeSeriesModifierComplexType>();
    private ArrayList<ConstantValueModifierComplexType> _constantValueModifierList = new ArrayList<ConstantValueModifierComplexType>();
    /**
     * The element type here is SingleValueModifierTypeComplexType, while the accessors drop the
     * "Type" part and are named after the field, for example addSingleValueModifier.
     */
    private ArrayList<SingleValueModifierTypeComplexType> _singleValueModifierList = new ArrayList<SingleValueModifierTypeComplexType>();
    private ArrayList<EnumerationModifierComplexType> _enumerationModifierList = new ArrayList<EnumerationModifierComplexType>();
    private ArrayList<MarkUnreliableModifierComplexType> _markUnreliableModifierList = new ArrayList<MarkUnreliableModifierComplexType>();
    /**
     * This and the other single modifier entries below are null until set; their getters return
     * null in that case, and passing null to a setter clears them again.
     */
    private AdjustQModifiersComplexType _adjustQModifiers;
    private TimeShiftConstantModifiersComplexType _timeShiftConstantModifiers;
    private SampleHistoricalModifiersComplexType _sampleHistoricalModifiers;
    private MergeSimpleModifiersComplexType _mergeSimpleModifiers;
    /**
     * Holds compound modifier entries; duplicates and null elements are accepted by the add
     * methods because ArrayList allows both.
     */
    private ArrayList<CompoundModifierComplexType> _compoundModifierList = new ArrayList<CompoundModifierComplexType>();
    private ArrayList<HighLowSurgeSelectionModifierComplexType> _highLowSurgeSelectionModifierList = new ArrayList<HighLowSurgeSelectionModifierComplexType>();
    private ArrayList<SwitchOptionModifierComplexType> _switchOptionModifierList = new ArrayList<SwitchOptionModifierComplexType>();
    private ArrayList<OptionModifierComplexType> _optionModifierList = new ArrayList<OptionModifierComplexType>();
    private ArrayList<ModuleParameterModifierComplexType> _moduleParameterModifierList = new ArrayList<ModuleParameterModifierComplexType>();
    private ArrayList<PriorityModifierComplexType> _priorityModifierList = new ArrayList<PriorityModifierComplexType>();
    /**
     * The accessors are named after the field (MultipleModuleParameterModifier), while the
     * elements are MultipleModuleModifierComplexType.
     */
    private ArrayList<MultipleModuleModifierComplexType> _multipleModuleParameterModifierList = new ArrayList<MultipleModuleModifierComplexType>();
    /**
     * The accessors use the name SpatialCopyModifier, while the elements are
     * SpatialModifierComplexType.
     */
    private ArrayList<SpatialModifierComplexType> _spatialCopyModifierList = new ArrayList<SpatialModifierComplexType>();
    private ArrayList<SpatialProfileModifierComplexType> _spatialProfileModifierList = new ArrayList<SpatialProfileModifierComplexType>();
    private UnitHydrographModifiersComplexType _unitHydrographModifiers;
    private MergeWeightedModifiersComplexType _mergeWeightedModifiers;
    private RatingCurveModifiersComplexType _ratingCurveModifiers;
    private AttributeModifiersComplexType _attributeModifiers;
    /**
     * Groups of modifiers live in their own list with the same accessor family as the modifier
     * lists.
     */
    private ArrayList<ModifiersGroupComplexType> _modifiersGroupList = new ArrayList<ModifiersGroupComplexType>();
    /**
     * Singular type held in a field whose name and accessors use the plural "CopyModifiers".
     */
    private CopyModifierComplexType _copyModifiers;

    /**
     * Appends to the end through ArrayList.add, so a list of two entries grows to three with the
     * new one last; null and an entry already in the list are both stored as given.
     */
    public void addCompoundModifier(CompoundModifierComplexType vCompoundModifier) throws IndexOutOfBoundsException {
        this._compoundModifierList.add(vCompoundModifier);
    }

    /**
     * Inserts at the position through ArrayList.add(int, E), shifting later entries right: with
     * [a, b], inserting c at 1 gives [a, c, b]. Positions from 0 up to the current size are
     * accepted; any other index makes ArrayList throw IndexOutOfBoundsException.
     */
    public void addCompoundModifier(int index, CompoundModifierComplexType vCompoundModifier) throws IndexOutOfBoundsException {
        this._compoundModifierList.add(index, vCompoundModifier);
    }

    /**
     * Appends at the end; a later getConstantValueModifierCount is one higher and the new entry
     * sits at the last index.
     */
    public void addConstantValueModifier(ConstantValueModifierComplexType vConstantValueModifier) throws IndexOutOfBoundsException {
        this._constantValueModifierList.add(vConstantValueModifier);
    }

    /**
     * Inserting at index 0 puts the entry first and moves every existing one up by one place;
     * inserting at the current size is the same as appending.
     */
    public void addConstantValueModifier(int index, ConstantValueModifierComplexType vConstantValueModifier) throws IndexOutOfBoundsException {
        this._constantValueModifierList.add(index, vConstantValueModifier);
    }

    /**
     * Appends without checking for an equal entry already present, so calling it twice with the
     * same object stores it twice.
     */
    public void addEnumerationModifier(EnumerationModifierComplexType vEnumerationModifier) throws IndexOutOfBoundsException {
        this._enumerationModifierList.add(vEnumerationModifier);
    }

    /**
     * Position-based insert; an index below 0 or above the list size is rejected by ArrayList with
     * IndexOutOfBoundsException and leaves the list unchanged.
     */
    public void addEnumerationModifier(int index, EnumerationModifierComplexType vEnumerationModifier) throws IndexOutOfBoundsException {
        this._enumerationModifierList.add(index, vEnumerationModifier);
    }

    /**
     * Appends the object reference itself, so later changes made through the caller's reference
     * show in this list.
     */
    public void addHighLowSurgeSelectionModifier(HighLowSurgeSelectionModifierComplexType vHighLowSurgeSelectionModifier) throws IndexOutOfBoundsException {
        this._highLowSurgeSelectionModifierList.add(vHighLowSurgeSelectionModifier);
    }

    /**
     * Insert at a position; with an empty list only index 0 is accepted.
     */
    public void addHighLowSurgeSelectionModifier(int index, HighLowSurgeSelectionModifierComplexType vHighLowSurgeSelectionModifier) throws IndexOutOfBoundsException {
        this._highLowSurgeSelectionModifierList.add(index, vHighLowSurgeSelectionModifier);
    }

    /**
     * Appends; the list grows as needed, so there is no fixed capacity limit here.
     */
    public void addMarkUnreliableModifier(MarkUnreliableModifierComplexType vMarkUnreliableModifier) throws IndexOutOfBoundsException {
        this._markUnreliableModifierList.add(vMarkUnreliableModifier);
    }

    public void addMarkUnreliableModifier(int index, MarkUnreliableModifierComplexType vMarkUnreliableModifier) throws IndexOutOfBoundsException {
        this._markUnreliableModifierList.add(index, vMarkUnreliableModifier);
    }

    /**
     * Appends to the missing-value list, which is independent of every other list in this object.
     */
    public void addMissingValueModifier(MissingValueModifierComplexType vMissingValueModifier) throws IndexOutOfBoundsException {
        this._missingValueModifierList.add(vMissingValueModifier);
    }

    /**
     * Inserting at the list size appends; for a list of three, index 3 adds a fourth entry at the
     * end.
     */
    public void addMissingValueModifier(int index, MissingValueModifierComplexType vMissingValueModifier) throws IndexOutOfBoundsException {
        this._missingValueModifierList.add(index, vMissingValueModifier);
    }

    /**
     * Appends a modifiers group at the end of the group list.
     */
    public void addModifiersGroup(ModifiersGroupComplexType vModifiersGroup) throws IndexOutOfBoundsException {
        this._modifiersGroupList.add(vModifiersGroup);
    }

    /**
     * Inserts a group at the given place; later groups move up by one index.
     */
    public void addModifiersGroup(int index, ModifiersGroupComplexType vModifiersGroup) throws IndexOutOfBoundsException {
        this._modifiersGroupList.add(index, vModifiersGroup);
    }

    /**
     * Appends a module parameter modifier; null is stored as a null element.
     */
    public void addModuleParameterModifier(ModuleParameterModifierComplexType vModuleParameterModifier) throws IndexOutOfBoundsException {
        this._moduleParameterModifierList.add(vModuleParameterModifier);
    }

    public void addModuleParameterModifier(int index, ModuleParameterModifierComplexType vModuleParameterModifier) throws IndexOutOfBoundsException {
        this._moduleParameterModifierList.add(index, vModuleParameterModifier);
    }

    /**
     * Appends to the multiple-module list despite the "Parameter" in the method name; see the
     * field for the naming.
     */
    public void addMultipleModuleParameterModifier(MultipleModuleModifierComplexType vMultipleModuleModifier) throws IndexOutOfBoundsException {
        this._multipleModuleParameterModifierList.add(vMultipleModuleModifier);
    }

    public void addMultipleModuleParameterModifier(int index, MultipleModuleModifierComplexType vMultipleModuleModifier) throws IndexOutOfBoundsException {
        this._multipleModuleParameterModifierList.add(index, vMultipleModuleModifier);
    }

    /**
     * Appends an option modifier at the end.
     */
    public void addOptionModifier(OptionModifierComplexType vOptionModifier) throws IndexOutOfBoundsException {
        this._optionModifierList.add(vOptionModifier);
    }

    public void addOptionModifier(int index, OptionModifierComplexType vOptionModifier) throws IndexOutOfBoundsException {
        this._optionModifierList.add(index, vOptionModifier);
    }

    /**
     * Appends a priority modifier; the list keeps insertion order, so this entry comes after every
     * earlier one.
     */
    public void addPriorityModifier(PriorityModifierComplexType vPriorityModifier) throws IndexOutOfBoundsException {
        this._priorityModifierList.add(vPriorityModifier);
    }

    public void addPriorityModifier(int index, PriorityModifierComplexType vPriorityModifier) throws IndexOutOfBoundsException {
        this._priorityModifierList.add(index, vPriorityModifier);
    }

    /**
     * Appends a single-value modifier at the end.
     */
    public void addSingleValueModifier(SingleValueModifierTypeComplexType vSingleValueModifier) throws IndexOutOfBoundsException {
        this._singleValueModifierList.add(vSingleValueModifier);
    }

    public void addSingleValueModifier(int index, SingleValueModifierTypeComplexType vSingleValueModifier) throws IndexOutOfBoundsException {
        this._singleValueModifierList.add(index, vSingleValueModifier);
    }

    /**
     * Appends to the spatial copy list, which stores SpatialModifierComplexType entries.
     */
    public void addSpatialCopyModifier(SpatialModifierComplexType vSpatialModifier) throws IndexOutOfBoundsException {
        this._spatialCopyModifierList.add(vSpatialModifier);
    }

    public void addSpatialCopyModifier(int index, SpatialModifierComplexType vSpatialModifier) throws IndexOutOfBoundsException {
        this._spatialCopyModifierList.add(index, vSpatialModifier);
    }

    /**
     * Appends a spatial profile modifier at the end.
     */
    public void addSpatialProfileModifier(SpatialProfileModifierComplexType vSpatialProfileModifier) throws IndexOutOfBoundsException {
        this._spatialProfileModifierList.add(vSpatialProfileModifier);
    }

    public void addSpatialProfileModifier(int index, SpatialProfileModifierComplexType vSpatialProfileModifier) throws IndexOutOfBoundsException {
        this._spatialProfileModifierList.add(index, vSpatialProfileModifier);
    }

    /**
     * Appends a switch option modifier at the end.
     */
    public void addSwitchOptionModifier(SwitchOptionModifierComplexType vSwitchOptionModifier) throws IndexOutOfBoundsException {
        this._switchOptionModifierList.add(vSwitchOptionModifier);
    }

    public void addSwitchOptionModifier(int index, SwitchOptionModifierComplexType vSwitchOptionModifier) throws IndexOutOfBoundsException {
        this._switchOptionModifierList.add(index, vSwitchOptionModifier);
    }

    /**
     * Appends a time series modifier at the end.
     */
    public void addTimeSeriesModifier(TimeSeriesModifierComplexType vTimeSeriesModifier) throws IndexOutOfBoundsException {
        this._timeSeriesModifierList.add(vTimeSeriesModifier);
    }

    public void addTimeSeriesModifier(int index, TimeSeriesModifierComplexType vTimeSeriesModifier) throws IndexOutOfBoundsException {
        this._timeSeriesModifierList.add(index, vTimeSeriesModifier);
    }

    /**
     * Appends a typical profile modifier at the end.
     */
    public void addTypicalProfileModifier(TypicalProfileModifierComplexType vTypicalProfileModifier) throws IndexOutOfBoundsException {
        this._typicalProfileModifierList.add(vTypicalProfileModifier);
    }

    /**
     * Position-based insert; an out-of-range index leaves the typical profile list as it was and
     * throws IndexOutOfBoundsException.
     */
    public void addTypicalProfileModifier(int index, TypicalProfileModifierComplexType vTypicalProfileModifier) throws IndexOutOfBoundsException {
        this._typicalProfileModifierList.add(index, vTypicalProfileModifier);
    }

    /**
     * Empties only this list; other lists, the single entries and the boolean options stay as they
     * are. Clearing an empty list is harmless.
     */
    public void clearCompoundModifier() {
        this._compoundModifierList.clear();
    }

    /**
     * Removes every constant value modifier; the count afterwards is 0 and the array getter
     * returns a zero-length array.
     */
    public void clearConstantValueModifier() {
        this._constantValueModifierList.clear();
    }

    public void clearEnumerationModifier() {
        this._enumerationModifierList.clear();
    }

    public void clearHighLowSurgeSelectionModifier() {
        this._highLowSurgeSelectionModifierList.clear();
    }

    public void clearMarkUnreliableModifier() {
        this._markUnreliableModifierList.clear();
    }

    /**
     * Empties the missing-value list only.
     */
    public void clearMissingValueModifier() {
        this._missingValueModifierList.clear();
    }

    /**
     * Removes all modifiers groups; groups already handed out by getters remain usable by their
     * holders, they are just no longer in this object.
     */
    public void clearModifiersGroup() {
        this._modifiersGroupList.clear();
    }

    public void clearModuleParameterModifier() {
        this._moduleParameterModifierList.clear();
    }

    /**
     * Empties the multiple-module list named by the field.
     */
    public void clearMultipleModuleParameterModifier() {
        this._multipleModuleParameterModifierList.clear();
    }

    public void clearOptionModifier() {
        this._optionModifierList.clear();
    }

    public void clearPriorityModifier() {
        this._priorityModifierList.clear();
    }

    public void clearSingleValueModifier() {
        this._singleValueModifierList.clear();
    }

    /**
     * Empties the spatial copy list.
     */
    public void clearSpatialCopyModifier() {
        this._spatialCopyModifierList.clear();
    }

    public void clearSpatialProfileModifier() {
        this._spatialProfileModifierList.clear();
    }

    public void clearSwitchOptionModifier() {
        this._switchOptionModifierList.clear();
    }

    public void clearTimeSeriesModifier() {
        this._timeSeriesModifierList.clear();
    }

    /**
     * Empties the typical profile list, the last of the list fields in alphabetical order of these
     * methods.
     */
    public void clearTypicalProfileModifier() {
        this._typicalProfileModifierList.clear();
    }

    /**
     * Lowers only the presence flag; the stored value is kept. After setAutoCommit(true) and then
     * this call, hasAutoCommit returns false but getAutoCommit still returns true.
     */
    public void deleteAutoCommit() {
        this._has_autoCommit = false;
    }

    /**
     * Marks the option as absent without resetting it to its default false.
     */
    public void deleteAutoExtendExpiryTime() {
        this._has_autoExtendExpiryTime = false;
    }

    /**
     * Clears the presence flag; getRestoreModifiersWhenApprovingForecastRun keeps returning
     * whatever was last set.
     */
    public void deleteRestoreModifiersWhenApprovingForecastRun() {
        this._has_restoreModifiersWhenApprovingForecastRun = false;
    }

    /**
     * After this, getRollbackOverlappingModifiers returns the last value set, or true if the
     * setter was never called.
     */
    public void deleteRollbackOverlappingModifiers() {
        this._has_rollbackOverlappingModifiers = false;
    }

    /**
     * Wraps the list's live iterator rather than a copy, in contrast to the array getter. Changing
     * the list through this object while still stepping through the enumeration runs into
     * ArrayList's fail-fast iterator, which throws ConcurrentModificationException.
     */
    public Enumeration<CompoundModifierComplexType> enumerateCompoundModifier() {
        return new IteratorEnumeration(this._compoundModifierList.iterator());
    }

    /**
     * Built on the live constant value list; an empty list gives an enumeration with no elements.
     */
    public Enumeration<ConstantValueModifierComplexType> enumerateConstantValueModifier() {
        return new IteratorEnumeration(this._constantValueModifierList.iterator());
    }

    public Enumeration<EnumerationModifierComplexType> enumerateEnumerationModifier() {
        return new IteratorEnumeration(this._enumerationModifierList.iterator());
    }

    public Enumeration<HighLowSurgeSelectionModifierComplexType> enumerateHighLowSurgeSelectionModifier() {
        return new IteratorEnumeration(this._highLowSurgeSelectionModifierList.iterator());
    }

    public Enumeration<MarkUnreliableModifierComplexType> enumerateMarkUnreliableModifier() {
        return new IteratorEnumeration(this._markUnreliableModifierList.iterator());
    }

    /**
     * Enumerates the missing-value entries in list order.
     */
    public Enumeration<MissingValueModifierComplexType> enumerateMissingValueModifier() {
        return new IteratorEnumeration(this._missingValueModifierList.iterator());
    }

    /**
     * Enumerates the groups in the order they were added or inserted.
     */
    public Enumeration<ModifiersGroupComplexType> enumerateModifiersGroup() {
        return new IteratorEnumeration(this._modifiersGroupList.iterator());
    }

    public Enumeration<ModuleParameterModifierComplexType> enumerateModuleParameterModifier() {
        return new IteratorEnumeration(this._moduleParameterModifierList.iterator());
    }

    public Enumeration<MultipleModuleModifierComplexType> enumerateMultipleModuleParameterModifier() {
        return new IteratorEnumeration(this._multipleModuleParameterModifierList.iterator());
    }

    public Enumeration<OptionModifierComplexType> enumerateOptionModifier() {
        return new IteratorEnumeration(this._optionModifierList.iterator());
    }

    public Enumeration<PriorityModifierComplexType> enumeratePriorityModifier() {
        return new IteratorEnumeration(this._priorityModifierList.iterator());
    }

    /**
     * Enumerates the single-value entries in list order.
     */
    public Enumeration<SingleValueModifierTypeComplexType> enumerateSingleValueModifier() {
        return new IteratorEnumeration(this._singleValueModifierList.iterator());
    }

    public Enumeration<SpatialModifierComplexType> enumerateSpatialCopyModifier() {
        return new IteratorEnumeration(this._spatialCopyModifierList.iterator());
    }

    public Enumeration<SpatialProfileModifierComplexType> enumerateSpatialProfileModifier() {
        return new IteratorEnumeration(this._spatialProfileModifierList.iterator());
    }

    public Enumeration<SwitchOptionModifierComplexType> enumerateSwitchOptionModifier() {
        return new IteratorEnumeration(this._switchOptionModifierList.iterator());
    }

    public Enumeration<TimeSeriesModifierComplexType> enumerateTimeSeriesModifier() {
        return new IteratorEnumeration(this._timeSeriesModifierList.iterator());
    }

    /**
     * Enumerates typical profile entries; the same live-iterator rule applies as for the other
     * enumerate methods.
     */
    public Enumeration<TypicalProfileModifierComplexType> enumerateTypicalProfileModifier() {
        return new IteratorEnumeration(this._typicalProfileModifierList.iterator());
    }

    /**
     * Returns the stored reference itself, or null if no such entry was set.
     */
    public AdjustQModifiersComplexType getAdjustQModifiers() {
        return this._adjustQModifiers;
    }

    public AttributeModifiersComplexType getAttributeModifiers() {
        return this._attributeModifiers;
    }

    /**
     * Returns the value whether or not it was set explicitly; use hasAutoCommit to tell the
     * default from a real setting.
     */
    public boolean getAutoCommit() {
        return this._autoCommit;
    }

    public boolean getAutoExtendExpiryTime() {
        return this._autoExtendExpiryTime;
    }

    /**
     * Returns the stored element itself, so changes to it show in this object. A negative index,
     * or one with no element behind it, ends in IndexOutOfBoundsException.
     */
    public CompoundModifierComplexType getCompoundModifier(int index) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._compoundModifierList.size())) {
            return _compoundModifierList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Copies the list into a new array of the same length, element by element, so adding to or
     * removing from the array later leaves the list unchanged. The elements are the same objects,
     * not copies. An empty list gives a zero-length array, never null.
     */
    public CompoundModifierComplexType[] getCompoundModifier() {
        int size = this._compoundModifierList.size();
        CompoundModifierComplexType[] mArray = new CompoundModifierComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = _compoundModifierList.get(index);
        }

        return mArray;
    }

    /**
     * Current number of entries; after two adds and one successful remove it is 1.
     */
    public int getCompoundModifierCount() {
        return this._compoundModifierList.size();
    }

    /**
     * Reads one entry by position; the result can be null when a null entry was stored.
     */
    public ConstantValueModifierComplexType getConstantValueModifier(int index) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._constantValueModifierList.size())) {
            return _constantValueModifierList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Snapshot of the constant value list; three stored entries give an array of length 3 in list
     * order.
     */
    public ConstantValueModifierComplexType[] getConstantValueModifier() {
        int size = this._constantValueModifierList.size();
        ConstantValueModifierComplexType[] mArray = new ConstantValueModifierComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = _constantValueModifierList.get(index);
        }

        return mArray;
    }

    public int getConstantValueModifierCount() {
        return this._constantValueModifierList.size();
    }

    /**
     * Returns the single copy modifier entry, or null when none is set.
     */
    public CopyModifierComplexType getCopyModifiers() {
        return this._copyModifiers;
    }

    /**
     * Indexed read; valid positions run from 0 to the count minus one.
     */
    public EnumerationModifierComplexType getEnumerationModifier(int index) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._enumerationModifierList.size())) {
            return _enumerationModifierList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Snapshot array of the enumeration modifiers; later list changes do not show in it.
     */
    public EnumerationModifierComplexType[] getEnumerationModifier() {
        int size = this._enumerationModifierList.size();
        EnumerationModifierComplexType[] mArray = new EnumerationModifierComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = _enumerationModifierList.get(index);
        }

        return mArray;
    }

    public int getEnumerationModifierCount() {
        return this._enumerationModifierList.size();
    }

    public HighLowSurgeSelectionModifierComplexType getHighLowSurgeSelectionModifier(int index) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._highLowSurgeSelectionModifierList.size())) {
            return _highLowSurgeSelectionModifierList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Snapshot array of the high-low surge selection entries.
     */
    public HighLowSurgeSelectionModifierComplexType[] getHighLowSurgeSelectionModifier() {
        int size = this._highLowSurgeSelectionModifierList.size();
        HighLowSurgeSelectionModifierComplexType[] mArray = new HighLowSurgeSelectionModifierComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = _highLowSurgeSelectionModifierList.get(index);
        }

        return mArray;
    }

    public int getHighLowSurgeSelectionModifierCount() {
        return this._highLowSurgeSelectionModifierList.size();
    }

    /**
     * Indexed read of the mark-unreliable list; an empty list has no valid index.
     */
    public MarkUnreliableModifierComplexType getMarkUnreliableModifier(int index) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._markUnreliableModifierList.size())) {
            return _markUnreliableModifierList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public MarkUnreliableModifierComplexType[] getMarkUnreliableModifier() {
        int size = this._markUnreliableModifierList.size();
        MarkUnreliableModifierComplexType[] mArray = new MarkUnreliableModifierComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = _markUnreliableModifierList.get(index);
        }

        return mArray;
    }

    public int getMarkUnreliableModifierCount() {
        return this._markUnreliableModifierList.size();
    }

    /**
     * Returns the merge-simple entry reference or null.
     */
    public MergeSimpleModifiersComplexType getMergeSimpleModifiers() {
        return this._mergeSimpleModifiers;
    }

    public MergeWeightedModifiersComplexType getMergeWeightedModifiers() {
        return this._mergeWeightedModifiers;
    }

    /**
     * Indexed read of the missing-value list.
     */
    public MissingValueModifierComplexType getMissingValueModifier(int index) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._missingValueModifierList.size())) {
            return _missingValueModifierList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Snapshot array of the missing-value entries in list order.
     */
    public MissingValueModifierComplexType[] getMissingValueModifier() {
        int size = this._missingValueModifierList.size();
        MissingValueModifierComplexType[] mArray = new MissingValueModifierComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = _missingValueModifierList.get(index);
        }

        return mArray;
    }

    public int getMissingValueModifierCount() {
        return this._missingValueModifierList.size();
    }

    /**
     * Returns the group at the position; use getModifiersGroupCount for the upper bound.
     */
    public ModifiersGroupComplexType getModifiersGroup(int index) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._modifiersGroupList.size())) {
            return _modifiersGroupList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Snapshot array of the groups; replacing an element of the array does not replace it in the
     * list.
     */
    public ModifiersGroupComplexType[] getModifiersGroup() {
        int size = this._modifiersGroupList.size();
        ModifiersGroupComplexType[] mArray = new ModifiersGroupComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = _modifiersGroupList.get(index);
        }

        return mArray;
    }

    public int getModifiersGroupCount() {
        return this._modifiersGroupList.size();
    }

    /**
     * Indexed read of the module parameter list.
     */
    public ModuleParameterModifierComplexType getModuleParameterModifier(int index) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._moduleParameterModifierList.size())) {
            return _moduleParameterModifierList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public ModuleParameterModifierComplexType[] getModuleParameterModifier() {
        int size = this._moduleParameterModifierList.size();
        ModuleParameterModifierComplexType[] mArray = new ModuleParameterModifierComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = _moduleParameterModifierList.get(index);
        }

        return mArray;
    }

    public int getModuleParameterModifierCount() {
        return this._moduleParameterModifierList.size();
    }

    /**
     * Indexed read of the multiple-module list.
     */
    public MultipleModuleModifierComplexType getMultipleModuleParameterModifier(int index) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._multipleModuleParameterModifierList.size())) {
            return _multipleModuleParameterModifierList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public MultipleModuleModifierComplexType[] getMultipleModuleParameterModifier() {
        int size = this._multipleModuleParameterModifierList.size();
        MultipleModuleModifierComplexType[] mArray = new MultipleModuleModifierComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = _multipleModuleParameterModifierList.get(index);
        }

        return mArray;
    }

    public int getMultipleModuleParameterModifierCount() {
        return this._multipleModuleParameterModifierList.size();
    }

    /**
     * Indexed read of the option modifier list.
     */
    public OptionModifierComplexType getOptionModifier(int index) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._optionModifierList.size())) {
            return _optionModifierList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public OptionModifierComplexType[] getOptionModifier() {
        int size = this._optionModifierList.size();
        OptionModifierComplexType[] mArray = new OptionModifierComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = _optionModifierList.get(index);
        }

        return mArray;
    }

    public int getOptionModifierCount() {
        return this._optionModifierList.size();
    }

    /**
     * Indexed read of the priority modifier list.
     */
    public PriorityModifierComplexType getPriorityModifier(int index) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._priorityModifierList.size())) {
            return _priorityModifierList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public PriorityModifierComplexType[] getPriorityModifier() {
        int size = this._priorityModifierList.size();
        PriorityModifierComplexType[] mArray = new PriorityModifierComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = _priorityModifierList.get(index);
        }

        return mArray;
    }

    public int getPriorityModifierCount() {
        return this._priorityModifierList.size();
    }

    /**
     * Returns the rating curve entry reference or null.
     */
    public RatingCurveModifiersComplexType getRatingCurveModifiers() {
        return this._ratingCurveModifiers;
    }

    /**
     * Returns false until set, and keeps returning the last set value after the delete call.
     */
    public boolean getRestoreModifiersWhenApprovingForecastRun() {
        return this._restoreModifiersWhenApprovingForecastRun;
    }

    /**
     * Returns true on a fresh object because of the field default.
     */
    public boolean getRollbackOverlappingModifiers() {
        return this._rollbackOverlappingModifiers;
    }

    /**
     * Returns the sample historical entry reference or null.
     */
    public SampleHistoricalModifiersComplexType getSampleHistoricalModifiers() {
        return this._sampleHistoricalModifiers;
    }

    public SingleValueModifierTypeComplexType getSingleValueModifier(int index) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._singleValueModifierList.size())) {
            return _singleValueModifierList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public SingleValueModifierTypeComplexType[] getSingleValueModifier() {
        int size = this._singleValueModifierList.size();
        SingleValueModifierTypeComplexType[] mArray = new SingleValueModifierTypeComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = _singleValueModifierList.get(index);
        }

        return mArray;
    }

    public int getSingleValueModifierCount() {
        return this._singleValueModifierList.size();
    }

    /**
     * Indexed read of the spatial copy list, which holds SpatialModifierComplexType entries.
     */
    public SpatialModifierComplexType getSpatialCopyModifier(int index) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._spatialCopyModifierList.size())) {
            return _spatialCopyModifierList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public SpatialModifierComplexType[] getSpatialCopyModifier() {
        int size = this._spatialCopyModifierList.size();
        SpatialModifierComplexType[] mArray = new SpatialModifierComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = _spatialCopyModifierList.get(index);
        }

        return mArray;
    }

    public int getSpatialCopyModifierCount() {
        return this._spatialCopyModifierList.size();
    }

    public SpatialProfileModifierComplexType getSpatialProfileModifier(int index) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._spatialProfileModifierList.size())) {
            return _spatialProfileModifierList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Snapshot array of the spatial profile entries.
     */
    public SpatialProfileModifierComplexType[] getSpatialProfileModifier() {
        int size = this._spatialProfileModifierList.size();
        SpatialProfileModifierComplexType[] mArray = new SpatialProfileModifierComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = _spatialProfileModifierList.get(index);
        }

        return mArray;
    }

    public int getSpatialProfileModifierCount() {
        return this._spatialProfileModifierList.size();
    }

    public SwitchOptionModifierComplexType getSwitchOptionModifier(int index) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._switchOptionModifierList.size())) {
            return _switchOptionModifierList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Snapshot array of the switch option entries.
     */
    public SwitchOptionModifierComplexType[] getSwitchOptionModifier() {
        int size = this._switchOptionModifierList.size();
        SwitchOptionModifierComplexType[] mArray = new SwitchOptionModifierComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = _switchOptionModifierList.get(index);
        }

        return mArray;
    }

    public int getSwitchOptionModifierCount() {
        return this._switchOptionModifierList.size();
    }

    /**
     * Indexed read of the time series list.
     */
    public TimeSeriesModifierComplexType getTimeSeriesModifier(int index) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._timeSeriesModifierList.size())) {
            return _timeSeriesModifierList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public TimeSeriesModifierComplexType[] getTimeSeriesModifier() {
        int size = this._timeSeriesModifierList.size();
        TimeSeriesModifierComplexType[] mArray = new TimeSeriesModifierComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = _timeSeriesModifierList.get(index);
        }

        return mArray;
    }

    public int getTimeSeriesModifierCount() {
        return this._timeSeriesModifierList.size();
    }

    /**
     * Returns the time shift constant entry reference or null.
     */
    public TimeShiftConstantModifiersComplexType getTimeShiftConstantModifiers() {
        return this._timeShiftConstantModifiers;
    }

    public TypicalProfileModifierComplexType getTypicalProfileModifier(int index) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._typicalProfileModifierList.size())) {
            return _typicalProfileModifierList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Snapshot array of the typical profile entries.
     */
    public TypicalProfileModifierComplexType[] getTypicalProfileModifier() {
        int size = this._typicalProfileModifierList.size();
        TypicalProfileModifierComplexType[] mArray = new TypicalProfileModifierComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = _typicalProfileModifierList.get(index);
        }

        return mArray;
    }

    public int getTypicalProfileModifierCount() {
        return this._typicalProfileModifierList.size();
    }

    /**
     * Returns the unit hydrograph entry reference or null.
     */
    public UnitHydrographModifiersComplexType getUnitHydrographModifiers() {
        return this._unitHydrographModifiers;
    }

    /**
     * True only after setAutoCommit has run and deleteAutoCommit has not run since.
     */
    public boolean hasAutoCommit() {
        return this._has_autoCommit;
    }

    public boolean hasAutoExtendExpiryTime() {
        return this._has_autoExtendExpiryTime;
    }

    public boolean hasRestoreModifiersWhenApprovingForecastRun() {
        return this._has_restoreModifiersWhenApprovingForecastRun;
    }

    /**
     * False on a fresh object even though getRollbackOverlappingModifiers already returns true
     * there.
     */
    public boolean hasRollbackOverlappingModifiers() {
        return this._has_rollbackOverlappingModifiers;
    }

    /**
     * Runs the full validation on every call and turns only ValidationException into false; any
     * other exception from the validator still propagates to the caller.
     */
    public boolean isValid() {
        try {
            this.validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Writes this object as XML to the given Writer through Castor's static Marshaller.marshal,
     * passing Castor's exceptions through unchanged.
     */
    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Same as the Writer form but emits SAX events into the handler, so the output can feed
     * another XML pipeline instead of a character stream.
     */
    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * ArrayList.remove(Object) removes only the first element equal to the argument and returns
     * true; if none matches, the list is unchanged and false is returned. With [a, b, a], removing
     * a leaves [b, a].
     */
    public boolean removeCompoundModifier(CompoundModifierComplexType vCompoundModifier) {
        return this._compoundModifierList.remove(vCompoundModifier);
    }

    /**
     * Removes one matching constant value entry; call it again to remove a further duplicate.
     */
    public boolean removeConstantValueModifier(ConstantValueModifierComplexType vConstantValueModifier) {
        return this._constantValueModifierList.remove(vConstantValueModifier);
    }

    public boolean removeEnumerationModifier(EnumerationModifierComplexType vEnumerationModifier) {
        return this._enumerationModifierList.remove(vEnumerationModifier);
    }

    public boolean removeHighLowSurgeSelectionModifier(HighLowSurgeSelectionModifierComplexType vHighLowSurgeSelectionModifier) {
        return this._highLowSurgeSelectionModifierList.remove(vHighLowSurgeSelectionModifier);
    }

    public boolean removeMarkUnreliableModifier(MarkUnreliableModifierComplexType vMarkUnreliableModifier) {
        return this._markUnreliableModifierList.remove(vMarkUnreliableModifier);
    }

    /**
     * Removes the first matching missing-value entry; passing null removes the first null element,
     * if any.
     */
    public boolean removeMissingValueModifier(MissingValueModifierComplexType vMissingValueModifier) {
        return this._missingValueModifierList.remove(vMissingValueModifier);
    }

    /**
     * Removes the first equal group and reports whether one was found.
     */
    public boolean removeModifiersGroup(ModifiersGroupComplexType vModifiersGroup) {
        return this._modifiersGroupList.remove(vModifiersGroup);
    }

    public boolean removeModuleParameterModifier(ModuleParameterModifierComplexType vModuleParameterModifier) {
        return this._moduleParameterModifierList.remove(vModuleParameterModifier);
    }

    public boolean removeMultipleModuleParameterModifier(MultipleModuleModifierComplexType vMultipleModuleModifier) {
        return this._multipleModuleParameterModifierList.remove(vMultipleModuleModifier);
    }

    public boolean removeOptionModifier(OptionModifierComplexType vOptionModifier) {
        return this._optionModifierList.remove(vOptionModifier);
    }

    public boolean removePriorityModifier(PriorityModifierComplexType vPriorityModifier) {
        return this._priorityModifierList.remove(vPriorityModifier);
    }

    /**
     * Removes the first equal single-value entry and reports whether one was found.
     */
    public boolean removeSingleValueModifier(SingleValueModifierTypeComplexType vSingleValueModifier) {
        return this._singleValueModifierList.remove(vSingleValueModifier);
    }

    public boolean removeSpatialCopyModifier(SpatialModifierComplexType vSpatialModifier) {
        return this._spatialCopyModifierList.remove(vSpatialModifier);
    }

    public boolean removeSpatialProfileModifier(SpatialProfileModifierComplexType vSpatialProfileModifier) {
        return this._spatialProfileModifierList.remove(vSpatialProfileModifier);
    }

    public boolean removeSwitchOptionModifier(SwitchOptionModifierComplexType vSwitchOptionModifier) {
        return this._switchOptionModifierList.remove(vSwitchOptionModifier);
    }

    public boolean removeTimeSeriesModifier(TimeSeriesModifierComplexType vTimeSeriesModifier) {
        return this._timeSeriesModifierList.remove(vTimeSeriesModifier);
    }

    /**
     * Removes the first equal typical profile entry and reports whether one was found.
     */
    public boolean removeTypicalProfileModifier(TypicalProfileModifierComplexType vTypicalProfileModifier) {
        return this._typicalProfileModifierList.remove(vTypicalProfileModifier);
    }

    /**
     * Stores the reference without copying; passing null makes the entry absent again, because
     * object entries have no separate presence flag.
     */
    public void setAdjustQModifiers(AdjustQModifiersComplexType vAdjustQModifiers) {
        this._adjustQModifiers = vAdjustQModifiers;
    }

    public void setAttributeModifiers(AttributeModifiersComplexType vAttributeModifiers) {
        this._attributeModifiers = vAttributeModifiers;
    }

    /**
     * Sets the value and raises the presence flag together, so hasAutoCommit is true afterwards
     * even when the value written is the default false.
     */
    public void setAutoCommit(boolean vAutoCommit) {
        this._autoCommit = vAutoCommit;
        this._has_autoCommit = true;
    }

    /**
     * Stores the value and marks it present.
     */
    public void setAutoExtendExpiryTime(boolean vAutoExtendExpiryTime) {
        this._autoExtendExpiryTime = vAutoExtendExpiryTime;
        this._has_autoExtendExpiryTime = true;
    }

    /**
     * Replaces the entry at an existing position; the list size does not change and the replaced
     * entry is dropped. A position with no element behind it makes the call throw
     * IndexOutOfBoundsException.
     */
    public void setCompoundModifier(int index, CompoundModifierComplexType vCompoundModifier) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._compoundModifierList.size())) {
            this._compoundModifierList.set(index, vCompoundModifier);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Clears the list first and then appends each array element in order, so the list ends up with
     * exactly the array's contents: [x, y] turns any previous list into [x, y]. Null elements are
     * copied as nulls. A null array throws NullPointerException after the list has already been
     * emptied.
     */
    public void setCompoundModifier(CompoundModifierComplexType[] vCompoundModifierArray) {
        this._compoundModifierList.clear();
        for (int i = 0; i < vCompoundModifierArray.length; i++) {
            this._compoundModifierList.add(vCompoundModifierArray[i]);
        }
    }

    /**
     * Replaces one constant value entry in place; the count stays the same.
     */
    public void setConstantValueModifier(int index, ConstantValueModifierComplexType vConstantValueModifier) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._constantValueModifierList.size())) {
            this._constantValueModifierList.set(index, vConstantValueModifier);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Wholesale replacement; passing an empty array just empties the list.
     */
    public void setConstantValueModifier(ConstantValueModifierComplexType[] vConstantValueModifierArray) {
        this._constantValueModifierList.clear();
        for (int i = 0; i < vConstantValueModifierArray.length; i++) {
            this._constantValueModifierList.add(vConstantValueModifierArray[i]);
        }
    }

    /**
     * Stores the copy modifier reference; null removes it.
     */
    public void setCopyModifiers(CopyModifierComplexType vCopyModifiers) {
        this._copyModifiers = vCopyModifiers;
    }

    public void setEnumerationModifier(int index, EnumerationModifierComplexType vEnumerationModifier) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._enumerationModifierList.size())) {
            this._enumerationModifierList.set(index, vEnumerationModifier);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Replaces the whole enumeration modifier list with the array's elements; the array itself is
     * not kept, so later changes to it do not reach the list.
     */
    public void setEnumerationModifier(EnumerationModifierComplexType[] vEnumerationModifierArray) {
        this._enumerationModifierList.clear();
        for (int i = 0; i < vEnumerationModifierArray.length; i++) {
            this._enumerationModifierList.add(vEnumerationModifierArray[i]);
        }
    }

    public void setHighLowSurgeSelectionModifier(int index, HighLowSurgeSelectionModifierComplexType vHighLowSurgeSelectionModifier) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._highLowSurgeSelectionModifierList.size())) {
            this._highLowSurgeSelectionModifierList.set(index, vHighLowSurgeSelectionModifier);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Wholesale replacement of the high-low surge selection list.
     */
    public void setHighLowSurgeSelectionModifier(HighLowSurgeSelectionModifierComplexType[] vHighLowSurgeSelectionModifierArray) {
        this._highLowSurgeSelectionModifierList.clear();
        for (int i = 0; i < vHighLowSurgeSelectionModifierArray.length; i++) {
            this._highLowSurgeSelectionModifierList.add(vHighLowSurgeSelectionModifierArray[i]);
        }
    }

    public void setMarkUnreliableModifier(int index, MarkUnreliableModifierComplexType vMarkUnreliableModifier) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._markUnreliableModifierList.size())) {
            this._markUnreliableModifierList.set(index, vMarkUnreliableModifier);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Wholesale replacement of the mark-unreliable list.
     */
    public void setMarkUnreliableModifier(MarkUnreliableModifierComplexType[] vMarkUnreliableModifierArray) {
        this._markUnreliableModifierList.clear();
        for (int i = 0; i < vMarkUnreliableModifierArray.length; i++) {
            this._markUnreliableModifierList.add(vMarkUnreliableModifierArray[i]);
        }
    }

    /**
     * Stores the merge-simple reference; null removes it.
     */
    public void setMergeSimpleModifiers(MergeSimpleModifiersComplexType vMergeSimpleModifiers) {
        this._mergeSimpleModifiers = vMergeSimpleModifiers;
    }

    public void setMergeWeightedModifiers(MergeWeightedModifiersComplexType vMergeWeightedModifiers) {
        this._mergeWeightedModifiers = vMergeWeightedModifiers;
    }

    public void setMissingValueModifier(int index, MissingValueModifierComplexType vMissingValueModifier) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._missingValueModifierList.size())) {
            this._missingValueModifierList.set(index, vMissingValueModifier);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Wholesale replacement of the missing-value list.
     */
    public void setMissingValueModifier(MissingValueModifierComplexType[] vMissingValueModifierArray) {
        this._missingValueModifierList.clear();
        for (int i = 0; i < vMissingValueModifierArray.length; i++) {
            this._missingValueModifierList.add(vMissingValueModifierArray[i]);
        }
    }

    public void setModifiersGroup(int index, ModifiersGroupComplexType vModifiersGroup) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._modifiersGroupList.size())) {
            this._modifiersGroupList.set(index, vModifiersGroup);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Wholesale replacement of the groups; the previous groups are removed before the new ones are
     * added.
     */
    public void setModifiersGroup(ModifiersGroupComplexType[] vModifiersGroupArray) {
        this._modifiersGroupList.clear();
        for (int i = 0; i < vModifiersGroupArray.length; i++) {
            this._modifiersGroupList.add(vModifiersGroupArray[i]);
        }
    }

    public void setModuleParameterModifier(int index, ModuleParameterModifierComplexType vModuleParameterModifier) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._moduleParameterModifierList.size())) {
            this._moduleParameterModifierList.set(index, vModuleParameterModifier);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Wholesale replacement of the module parameter list.
     */
    public void setModuleParameterModifier(ModuleParameterModifierComplexType[] vModuleParameterModifierArray) {
        this._moduleParameterModifierList.clear();
        for (int i = 0; i < vModuleParameterModifierArray.length; i++) {
            this._moduleParameterModifierList.add(vModuleParameterModifierArray[i]);
        }
    }

    public void setMultipleModuleParameterModifier(int index, MultipleModuleModifierComplexType vMultipleModuleModifier) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._multipleModuleParameterModifierList.size())) {
            this._multipleModuleParameterModifierList.set(index, vMultipleModuleModifier);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Wholesale replacement of the multiple-module list.
     */
    public void setMultipleModuleParameterModifier(MultipleModuleModifierComplexType[] vMultipleModuleModifierArray) {
        this._multipleModuleParameterModifierList.clear();
        for (int i = 0; i < vMultipleModuleModifierArray.length; i++) {
            this._multipleModuleParameterModifierList.add(vMultipleModuleModifierArray[i]);
        }
    }

    public void setOptionModifier(int index, OptionModifierComplexType vOptionModifier) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._optionModifierList.size())) {
            this._optionModifierList.set(index, vOptionModifier);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Wholesale replacement of the option modifier list.
     */
    public void setOptionModifier(OptionModifierComplexType[] vOptionModifierArray) {
        this._optionModifierList.clear();
        for (int i = 0; i < vOptionModifierArray.length; i++) {
            this._optionModifierList.add(vOptionModifierArray[i]);
        }
    }

    public void setPriorityModifier(int index, PriorityModifierComplexType vPriorityModifier) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._priorityModifierList.size())) {
            this._priorityModifierList.set(index, vPriorityModifier);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Wholesale replacement of the priority modifier list.
     */
    public void setPriorityModifier(PriorityModifierComplexType[] vPriorityModifierArray) {
        this._priorityModifierList.clear();
        for (int i = 0; i < vPriorityModifierArray.length; i++) {
            this._priorityModifierList.add(vPriorityModifierArray[i]);
        }
    }

    public void setRatingCurveModifiers(RatingCurveModifiersComplexType vRatingCurveModifiers) {
        this._ratingCurveModifiers = vRatingCurveModifiers;
    }

    /**
     * Stores the value and raises the presence flag.
     */
    public void setRestoreModifiersWhenApprovingForecastRun(boolean vRestoreModifiersWhenApprovingForecastRun) {
        this._restoreModifiersWhenApprovingForecastRun = vRestoreModifiersWhenApprovingForecastRun;
        this._has_restoreModifiersWhenApprovingForecastRun = true;
    }

    /**
     * Stores the value and raises the presence flag; setting true explicitly makes
     * hasRollbackOverlappingModifiers true even though the value does not change from its default.
     */
    public void setRollbackOverlappingModifiers(boolean vRollbackOverlappingModifiers) {
        this._rollbackOverlappingModifiers = vRollbackOverlappingModifiers;
        this._has_rollbackOverlappingModifiers = true;
    }

    public void setSampleHistoricalModifiers(SampleHistoricalModifiersComplexType vSampleHistoricalModifiers) {
        this._sampleHistoricalModifiers = vSampleHistoricalModifiers;
    }

    public void setSingleValueModifier(int index, SingleValueModifierTypeComplexType vSingleValueModifier) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._singleValueModifierList.size())) {
            this._singleValueModifierList.set(index, vSingleValueModifier);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Wholesale replacement of the single-value list.
     */
    public void setSingleValueModifier(SingleValueModifierTypeComplexType[] vSingleValueModifierArray) {
        this._singleValueModifierList.clear();
        for (int i = 0; i < vSingleValueModifierArray.length; i++) {
            this._singleValueModifierList.add(vSingleValueModifierArray[i]);
        }
    }

    public void setSpatialCopyModifier(int index, SpatialModifierComplexType vSpatialModifier) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._spatialCopyModifierList.size())) {
            this._spatialCopyModifierList.set(index, vSpatialModifier);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Wholesale replacement of the spatial copy list.
     */
    public void setSpatialCopyModifier(SpatialModifierComplexType[] vSpatialModifierArray) {
        this._spatialCopyModifierList.clear();
        for (int i = 0; i < vSpatialModifierArray.length; i++) {
            this._spatialCopyModifierList.add(vSpatialModifierArray[i]);
        }
    }

    public void setSpatialProfileModifier(int index, SpatialProfileModifierComplexType vSpatialProfileModifier) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._spatialProfileModifierList.size())) {
            this._spatialProfileModifierList.set(index, vSpatialProfileModifier);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Wholesale replacement of the spatial profile list.
     */
    public void setSpatialProfileModifier(SpatialProfileModifierComplexType[] vSpatialProfileModifierArray) {
        this._spatialProfileModifierList.clear();
        for (int i = 0; i < vSpatialProfileModifierArray.length; i++) {
            this._spatialProfileModifierList.add(vSpatialProfileModifierArray[i]);
        }
    }

    public void setSwitchOptionModifier(int index, SwitchOptionModifierComplexType vSwitchOptionModifier) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._switchOptionModifierList.size())) {
            this._switchOptionModifierList.set(index, vSwitchOptionModifier);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Wholesale replacement of the switch option list.
     */
    public void setSwitchOptionModifier(SwitchOptionModifierComplexType[] vSwitchOptionModifierArray) {
        this._switchOptionModifierList.clear();
        for (int i = 0; i < vSwitchOptionModifierArray.length; i++) {
            this._switchOptionModifierList.add(vSwitchOptionModifierArray[i]);
        }
    }

    public void setTimeSeriesModifier(int index, TimeSeriesModifierComplexType vTimeSeriesModifier) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._timeSeriesModifierList.size())) {
            this._timeSeriesModifierList.set(index, vTimeSeriesModifier);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Wholesale replacement of the time series list.
     */
    public void setTimeSeriesModifier(TimeSeriesModifierComplexType[] vTimeSeriesModifierArray) {
        this._timeSeriesModifierList.clear();
        for (int i = 0; i < vTimeSeriesModifierArray.length; i++) {
            this._timeSeriesModifierList.add(vTimeSeriesModifierArray[i]);
        }
    }

    public void setTimeShiftConstantModifiers(TimeShiftConstantModifiersComplexType vTimeShiftConstantModifiers) {
        this._timeShiftConstantModifiers = vTimeShiftConstantModifiers;
    }

    public void setTypicalProfileModifier(int index, TypicalProfileModifierComplexType vTypicalProfileModifier) throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._typicalProfileModifierList.size())) {
            this._typicalProfileModifierList.set(index, vTypicalProfileModifier);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Wholesale replacement of the typical profile list.
     */
    public void setTypicalProfileModifier(TypicalProfileModifierComplexType[] vTypicalProfileModifierArray) {
        this._typicalProfileModifierList.clear();
        for (int i = 0; i < vTypicalProfileModifierArray.length; i++) {
            this._typicalProfileModifierList.add(vTypicalProfileModifierArray[i]);
        }
    }

    /**
     * Stores the unit hydrograph reference; null removes it.
     */
    public void setUnitHydrographModifiers(UnitHydrographModifiersComplexType vUnitHydrographModifiers) {
        this._unitHydrographModifiers = vUnitHydrographModifiers;
    }

    /**
     * Static factory that has Castor's Unmarshaller build a new instance of this class from the
     * XML in the reader and casts the result; Castor's exceptions reach the caller unchanged.
     */
    public static ModifierTypesComplexType unmarshalModifierTypesComplexType(Reader reader) throws MarshalException, ValidationException {
        return (ModifierTypesComplexType) Unmarshaller.unmarshal(ModifierTypesComplexType.class, reader);
    }

    /**
     * Creates a fresh Castor Validator on each call and checks this object with it; a failed check
     * surfaces as ValidationException, which isValid relies on.
     */
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
