/*
 * Holds the modifier entries of one modifier choice as data that Castor can read from and write to
 * XML. Six kinds of entry are kept as ordered lists and five kinds as single references. The lists
 * are created empty in the constructor, and the add, set, get, clear, remove, count and enumerate
 * methods all work directly on those same list objects. The single references start as null and
 * are read and replaced only through plain getters and setters. The class reaches the Castor
 * library only through marshal, the static unmarshal method and validate, which isValid wraps as a
 * boolean.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Implements java.io.Serializable, so Java serialization writes every field below, the lists and
 * their elements included. Nothing in this class limits how many of the groups hold values at the
 * same time.
 */
public class ModifierComplexTypeChoice implements java.io.Serializable {
    /**
     * Raw ArrayList: the element type is kept only by the typed add and set signatures, and the
     * getters cast each element back to LocationAttributeModifierComplexType when it is read.
     */
    private java.util.ArrayList _locationAttributeModifierList;
    private java.util.ArrayList _locationAttributeMultiValueModifierList;
    /**
     * Single-valued members such as this one stay null until their setter is called, and each
     * getter returns whatever was last set, null included.
     */
    private TableRatingCurveModifierComplexType _tableRatingCurveModifier;
    private TransformationRatingCurveModifierComplexType _transformationRatingCurveModifier;
    /**
     * Although the methods are named TimeValue, this list holds TimeSeriesModifierComplexType
     * elements, and its add, get and set methods take and return that type.
     */
    private java.util.ArrayList _timeValueTimeSeriesModifierList;
    private QualityTimeSeriesModifierComplexType _qualityTimeSeriesModifier;
    private java.util.ArrayList _constantValueTimeSeriesModifierList;
    private java.util.ArrayList _transformationTimeSeriesModifierList;
    private ModuleParameterModifierComplexType _moduleParameterModifier;
    private MultipleModelModuleParameterModifierComplexType _multipleModelModuleParameterModifier;
    private java.util.ArrayList _typicalProfileTimeSeriesModifierList;

    /**
     * Each of the six lists is created here, so every list-based method can call the list without
     * a null check. A new instance reports a count of zero and empty arrays for all of them, not
     * null.
     */
    public ModifierComplexTypeChoice() {
        super();
        _locationAttributeModifierList = new java.util.ArrayList();
        _locationAttributeMultiValueModifierList = new java.util.ArrayList();
        _timeValueTimeSeriesModifierList = new java.util.ArrayList();
        _constantValueTimeSeriesModifierList = new java.util.ArrayList();
        _transformationTimeSeriesModifierList = new java.util.ArrayList();
        _typicalProfileTimeSeriesModifierList = new java.util.ArrayList();
    }

    /**
     * Appends at the end of the list, so entries keep the order in which they were added. Passing
     * null stores a null element, which the getters later return as is.
     */
    public void addConstantValueTimeSeriesModifier(
            ConstantValueTimeSeriesModifierComplexType vConstantValueTimeSeriesModifier) throws java.lang.IndexOutOfBoundsException {
        _constantValueTimeSeriesModifierList.add(vConstantValueTimeSeriesModifier);
    }

    /**
     * Inserts at the given position and moves the entry there, and those after it, one place back.
     * ArrayList accepts any index from 0 up to the current size, so index equal to size appends.
     * Example: with 2 entries, index 2 appends and index 3 throws IndexOutOfBoundsException.
     */
    public void addConstantValueTimeSeriesModifier(
            int index,
            ConstantValueTimeSeriesModifierComplexType vConstantValueTimeSeriesModifier) throws java.lang.IndexOutOfBoundsException {
        _constantValueTimeSeriesModifierList.add(index, vConstantValueTimeSeriesModifier);
    }

    /**
     * Same append behaviour as the constant-value version, but on the location-attribute list.
     */
    public void addLocationAttributeModifier(LocationAttributeModifierComplexType vLocationAttributeModifier) throws java.lang.IndexOutOfBoundsException {
        _locationAttributeModifierList.add(vLocationAttributeModifier);
    }

    public void addLocationAttributeModifier(
            int index,
            LocationAttributeModifierComplexType vLocationAttributeModifier) throws java.lang.IndexOutOfBoundsException {
        _locationAttributeModifierList.add(index, vLocationAttributeModifier);
    }

    public void addLocationAttributeMultiValueModifier(
            LocationAttributeMultiValueModifierComplexType vLocationAttributeMultiValueModifier) throws java.lang.IndexOutOfBoundsException {
        _locationAttributeMultiValueModifierList.add(vLocationAttributeMultiValueModifier);
    }

    public void addLocationAttributeMultiValueModifier(
            int index,
            LocationAttributeMultiValueModifierComplexType vLocationAttributeMultiValueModifier) throws java.lang.IndexOutOfBoundsException {
        _locationAttributeMultiValueModifierList.add(index, vLocationAttributeMultiValueModifier);
    }

    public void addTimeValueTimeSeriesModifier(
            TimeSeriesModifierComplexType vTimeValueTimeSeriesModifier) throws java.lang.IndexOutOfBoundsException {
        _timeValueTimeSeriesModifierList.add(vTimeValueTimeSeriesModifier);
    }

    public void addTimeValueTimeSeriesModifier(
            int index,
            TimeSeriesModifierComplexType vTimeValueTimeSeriesModifier) throws java.lang.IndexOutOfBoundsException {
        _timeValueTimeSeriesModifierList.add(index, vTimeValueTimeSeriesModifier);
    }

    public void addTransformationTimeSeriesModifier(TransformationTimeSeriesModifierComplexType vTransformationTimeSeriesModifier) throws java.lang.IndexOutOfBoundsException {
        _transformationTimeSeriesModifierList.add(vTransformationTimeSeriesModifier);
    }

    public void addTransformationTimeSeriesModifier(
            int index,
            TransformationTimeSeriesModifierComplexType vTransformationTimeSeriesModifier) throws java.lang.IndexOutOfBoundsException {
        _transformationTimeSeriesModifierList.add(index, vTransformationTimeSeriesModifier);
    }

    public void addTypicalProfileTimeSeriesModifier(
            TypicalProfileTimeSeriesModifierComplexType vTypicalProfileTimeSeriesModifier) throws java.lang.IndexOutOfBoundsException {
        _typicalProfileTimeSeriesModifierList.add(vTypicalProfileTimeSeriesModifier);
    }

    public void addTypicalProfileTimeSeriesModifier(
            int index,
            TypicalProfileTimeSeriesModifierComplexType vTypicalProfileTimeSeriesModifier) throws java.lang.IndexOutOfBoundsException {
        _typicalProfileTimeSeriesModifierList.add(index, vTypicalProfileTimeSeriesModifier);
    }

    /**
     * Empties the list in place, so any Enumeration created earlier over this list now sees it as
     * empty.
     */
    public void clearConstantValueTimeSeriesModifier() {
        _constantValueTimeSeriesModifierList.clear();
    }

    public void clearLocationAttributeModifier() {
        _locationAttributeModifierList.clear();
    }

    public void clearLocationAttributeMultiValueModifier() {
        _locationAttributeMultiValueModifierList.clear();
    }

    public void clearTimeValueTimeSeriesModifier() {
        _timeValueTimeSeriesModifierList.clear();
    }

    public void clearTransformationTimeSeriesModifier() {
        _transformationTimeSeriesModifierList.clear();
    }

    public void clearTypicalProfileTimeSeriesModifier() {
        _typicalProfileTimeSeriesModifierList.clear();
    }

    /**
     * Wraps the list's iterator, so it walks the entries in list order. It is built over the live
     * list and is not a copy made at call time.
     */
    public java.util.Enumeration enumerateConstantValueTimeSeriesModifier() {
        return new org.exolab.castor.util.IteratorEnumeration(_constantValueTimeSeriesModifierList.iterator());
    }

    public java.util.Enumeration enumerateLocationAttributeModifier() {
        return new org.exolab.castor.util.IteratorEnumeration(_locationAttributeModifierList.iterator());
    }

    public java.util.Enumeration enumerateLocationAttributeMultiValueModifier() {
        return new org.exolab.castor.util.IteratorEnumeration(_locationAttributeMultiValueModifierList.iterator());
    }

    public java.util.Enumeration enumerateTimeValueTimeSeriesModifier() {
        return new org.exolab.castor.util.IteratorEnumeration(_timeValueTimeSeriesModifierList.iterator());
    }

    public java.util.Enumeration enumerateTransformationTimeSeriesModifier() {
        return new org.exolab.castor.util.IteratorEnumeration(_transformationTimeSeriesModifierList.iterator());
    }

    public java.util.Enumeration enumerateTypicalProfileTimeSeriesModifier() {
        return new org.exolab.castor.util.IteratorEnumeration(_typicalProfileTimeSeriesModifierList.iterator());
    }

    /**
     * Returns the entry at the given position without removing it. A negative index is rejected
     * here with IndexOutOfBoundsException before the list is read.
     */
    public ConstantValueTimeSeriesModifierComplexType getConstantValueTimeSeriesModifier(int index) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0
                || index > _constantValueTimeSeriesModifierList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast is needed because the field is a raw ArrayList. It will fail only if something
        // other than the typed methods put a different type into the list.
        return (ConstantValueTimeSeriesModifierComplexType) _constantValueTimeSeriesModifierList.get(index);
    }

    /**
     * Copies the list into a new array of exactly its current size, so the array stays fixed if
     * the list changes later. The elements are still the same objects. Example: with 3 entries
     * this returns an array of length 3, and with none it returns a zero-length array rather than
     * null.
     */
    public ConstantValueTimeSeriesModifierComplexType[] getConstantValueTimeSeriesModifier() {
        int size = _constantValueTimeSeriesModifierList.size();
        ConstantValueTimeSeriesModifierComplexType[] mArray = new ConstantValueTimeSeriesModifierComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ConstantValueTimeSeriesModifierComplexType) _constantValueTimeSeriesModifierList.get(index);
        }
        return mArray;
    }

    /**
     * The count is the list size, so it is the exclusive upper limit for the index getters.
     * Example: a count of 4 means indexes 0 to 3.
     */
    public int getConstantValueTimeSeriesModifierCount() {
        return _constantValueTimeSeriesModifierList.size();
    }

    /**
     * The same bounds check and cast as the constant-value getter, applied to the
     * location-attribute list.
     */
    public LocationAttributeModifierComplexType getLocationAttributeModifier(int index) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _locationAttributeModifierList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (LocationAttributeModifierComplexType) _locationAttributeModifierList.get(index);
    }

    /**
     * A fresh array on each call, built the same way as the constant-value array getter.
     */
    public LocationAttributeModifierComplexType[] getLocationAttributeModifier() {
        int size = _locationAttributeModifierList.size();
        LocationAttributeModifierComplexType[] mArray = new LocationAttributeModifierComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (LocationAttributeModifierComplexType) _locationAttributeModifierList.get(index);
        }
        return mArray;
    }

    public int getLocationAttributeModifierCount() {
        return _locationAttributeModifierList.size();
    }

    public LocationAttributeMultiValueModifierComplexType getLocationAttributeMultiValueModifier(int index) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _locationAttributeMultiValueModifierList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (LocationAttributeMultiValueModifierComplexType) _locationAttributeMultiValueModifierList.get(index);
    }

    public LocationAttributeMultiValueModifierComplexType[] getLocationAttributeMultiValueModifier() {
        int size = _locationAttributeMultiValueModifierList.size();
        LocationAttributeMultiValueModifierComplexType[] mArray = new LocationAttributeMultiValueModifierComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (LocationAttributeMultiValueModifierComplexType) _locationAttributeMultiValueModifierList.get(index);
        }
        return mArray;
    }

    public int getLocationAttributeMultiValueModifierCount() {
        return _locationAttributeMultiValueModifierList.size();
    }

    /**
     * Plain accessor. It returns null until setModuleParameterModifier has been called.
     */
    public ModuleParameterModifierComplexType getModuleParameterModifier() {
        return _moduleParameterModifier;
    }

    public MultipleModelModuleParameterModifierComplexType getMultipleModelModuleParameterModifier() {
        return _multipleModelModuleParameterModifier;
    }

    public QualityTimeSeriesModifierComplexType getQualityTimeSeriesModifier() {
        return _qualityTimeSeriesModifier;
    }

    public TableRatingCurveModifierComplexType getTableRatingCurveModifier() {
        return _tableRatingCurveModifier;
    }

    /**
     * Returns a TimeSeriesModifierComplexType, matching the element type of the time-value list,
     * after rejecting a negative index.
     */
    public TimeSeriesModifierComplexType getTimeValueTimeSeriesModifier(int index) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _timeValueTimeSeriesModifierList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (TimeSeriesModifierComplexType) _timeValueTimeSeriesModifierList.get(index);
    }

    /**
     * Copies the time-value list into an array of TimeSeriesModifierComplexType sized to the list
     * at call time.
     */
    public TimeSeriesModifierComplexType[] getTimeValueTimeSeriesModifier() {
        int size = _timeValueTimeSeriesModifierList.size();
        TimeSeriesModifierComplexType[] mArray = new TimeSeriesModifierComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TimeSeriesModifierComplexType) _timeValueTimeSeriesModifierList.get(index);
        }
        return mArray;
    }

    public int getTimeValueTimeSeriesModifierCount() {
        return _timeValueTimeSeriesModifierList.size();
    }

    public TransformationRatingCurveModifierComplexType getTransformationRatingCurveModifier() {
        return _transformationRatingCurveModifier;
    }

    /**
     * The same lookup pattern for the transformation time-series list. A negative index throws
     * before the list is read.
     */
    public TransformationTimeSeriesModifierComplexType getTransformationTimeSeriesModifier(int index) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _transformationTimeSeriesModifierList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (TransformationTimeSeriesModifierComplexType) _transformationTimeSeriesModifierList.get(index);
    }

    public TransformationTimeSeriesModifierComplexType[] getTransformationTimeSeriesModifier() {
        int size = _transformationTimeSeriesModifierList.size();
        TransformationTimeSeriesModifierComplexType[] mArray = new TransformationTimeSeriesModifierComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TransformationTimeSeriesModifierComplexType) _transformationTimeSeriesModifierList.get(index);
        }
        return mArray;
    }

    public int getTransformationTimeSeriesModifierCount() {
        return _transformationTimeSeriesModifierList.size();
    }

    /**
     * The same lookup pattern for the typical-profile list.
     */
    public TypicalProfileTimeSeriesModifierComplexType getTypicalProfileTimeSeriesModifier(int index) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _typicalProfileTimeSeriesModifierList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (TypicalProfileTimeSeriesModifierComplexType) _typicalProfileTimeSeriesModifierList.get(index);
    }

    public TypicalProfileTimeSeriesModifierComplexType[] getTypicalProfileTimeSeriesModifier() {
        int size = _typicalProfileTimeSeriesModifierList.size();
        TypicalProfileTimeSeriesModifierComplexType[] mArray = new TypicalProfileTimeSeriesModifierComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TypicalProfileTimeSeriesModifierComplexType) _typicalProfileTimeSeriesModifierList.get(index);
        }
        return mArray;
    }

    public int getTypicalProfileTimeSeriesModifierCount() {
        return _typicalProfileTimeSeriesModifierList.size();
    }

    /**
     * Runs the full validate() and turns a ValidationException into false. Any other exception
     * thrown during validation is not caught and reaches the caller.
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
     * Hands this object to Castor's static Marshaller, which writes it as XML to the writer.
     * Castor reports problems in that step as MarshalException or ValidationException.
     */
    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Same as the writer version, but Castor sends the XML as SAX events to the given handler
     * instead of writing text.
     */
    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Removes only the first entry that equals the argument and shifts later entries forward by
     * one place. It returns false and leaves the list unchanged when no entry matches.
     */
    public boolean removeConstantValueTimeSeriesModifier(ConstantValueTimeSeriesModifierComplexType vConstantValueTimeSeriesModifier) {
        return _constantValueTimeSeriesModifierList.remove(vConstantValueTimeSeriesModifier);
    }

    /**
     * Same first-match removal as above, on the location-attribute list.
     */
    public boolean removeLocationAttributeModifier(LocationAttributeModifierComplexType vLocationAttributeModifier) {
        return _locationAttributeModifierList.remove(vLocationAttributeModifier);
    }

    public boolean removeLocationAttributeMultiValueModifier(LocationAttributeMultiValueModifierComplexType vLocationAttributeMultiValueModifier) {
        return _locationAttributeMultiValueModifierList.remove(vLocationAttributeMultiValueModifier);
    }

    public boolean removeTimeValueTimeSeriesModifier(TimeSeriesModifierComplexType vTimeValueTimeSeriesModifier) {
        return _timeValueTimeSeriesModifierList.remove(vTimeValueTimeSeriesModifier);
    }

    public boolean removeTransformationTimeSeriesModifier(TransformationTimeSeriesModifierComplexType vTransformationTimeSeriesModifier) {
        return _transformationTimeSeriesModifierList.remove(vTransformationTimeSeriesModifier);
    }

    public boolean removeTypicalProfileTimeSeriesModifier(TypicalProfileTimeSeriesModifierComplexType vTypicalProfileTimeSeriesModifier) {
        return _typicalProfileTimeSeriesModifierList.remove(vTypicalProfileTimeSeriesModifier);
    }

    /**
     * Replaces the entry at a position and does not change the list size. A negative index is
     * rejected by the check below. Otherwise the list's own set is called and enforces its own
     * range.
     */
    public void setConstantValueTimeSeriesModifier(
            int index,
            ConstantValueTimeSeriesModifierComplexType vConstantValueTimeSeriesModifier) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0
                || index > _constantValueTimeSeriesModifierList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // ArrayList.set replaces the old entry. Unlike add with an index, it cannot grow the list.
        _constantValueTimeSeriesModifierList.set(index, vConstantValueTimeSeriesModifier);
    }

    public void setConstantValueTimeSeriesModifier(ConstantValueTimeSeriesModifierComplexType[] vConstantValueTimeSeriesModifierArray) {
        //-- copy array
        _constantValueTimeSeriesModifierList.clear();

        // Adds the entries one by one in array order, so list indexes match array indexes.
        // Example: an array of 2 turns any earlier list into exactly those 2 entries.
        for (int i = 0; i < vConstantValueTimeSeriesModifierArray.length; i++) {
            _constantValueTimeSeriesModifierList.add(vConstantValueTimeSeriesModifierArray[i]);
        }
    }

    /**
     * Index-based replacement on the location-attribute list, with the same negative-index check.
     */
    public void setLocationAttributeModifier(
            int index,
            LocationAttributeModifierComplexType vLocationAttributeModifier) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0
                || index > _locationAttributeModifierList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _locationAttributeModifierList.set(index, vLocationAttributeModifier);
    }

    public void setLocationAttributeModifier(LocationAttributeModifierComplexType[] vLocationAttributeModifierArray) {
        //-- copy array
        _locationAttributeModifierList.clear();

        for (int i = 0; i < vLocationAttributeModifierArray.length; i++) {
            _locationAttributeModifierList.add(vLocationAttributeModifierArray[i]);
        }
    }

    public void setLocationAttributeMultiValueModifier(
            int index,
            LocationAttributeMultiValueModifierComplexType vLocationAttributeMultiValueModifier) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0
                || index > _locationAttributeMultiValueModifierList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _locationAttributeMultiValueModifierList.set(index, vLocationAttributeMultiValueModifier);
    }

    public void setLocationAttributeMultiValueModifier(LocationAttributeMultiValueModifierComplexType[] vLocationAttributeMultiValueModifierArray) {
        //-- copy array
        _locationAttributeMultiValueModifierList.clear();

        for (int i = 0;
             i < vLocationAttributeMultiValueModifierArray.length; i++) {
            _locationAttributeMultiValueModifierList.add(vLocationAttributeMultiValueModifierArray[i]);
        }
    }

    /**
     * Replaces the reference without copying it, so later changes to the passed object show
     * through this getter. Null clears the value.
     */
    public void setModuleParameterModifier(ModuleParameterModifierComplexType vModuleParameterModifier) {
        this._moduleParameterModifier = vModuleParameterModifier;
    }

    /**
     * The same plain replacement for the multiple-model module parameter modifier.
     */
    public void setMultipleModelModuleParameterModifier(MultipleModelModuleParameterModifierComplexType vMultipleModelModuleParameterModifier) {
        this._multipleModelModuleParameterModifier = vMultipleModelModuleParameterModifier;
    }

    public void setQualityTimeSeriesModifier(QualityTimeSeriesModifierComplexType vQualityTimeSeriesModifier) {
        this._qualityTimeSeriesModifier = vQualityTimeSeriesModifier;
    }

    public void setTableRatingCurveModifier(TableRatingCurveModifierComplexType vTableRatingCurveModifier) {
        this._tableRatingCurveModifier = vTableRatingCurveModifier;
    }

    /**
     * Index-based replacement on the time-value list, taking a TimeSeriesModifierComplexType.
     */
    public void setTimeValueTimeSeriesModifier(
            int index,
            TimeSeriesModifierComplexType vTimeValueTimeSeriesModifier) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0
                || index > _timeValueTimeSeriesModifierList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _timeValueTimeSeriesModifierList.set(index, vTimeValueTimeSeriesModifier);
    }

    /**
     * Replaces the whole time-value list with the array contents. The list object itself stays the
     * same, so existing references to it see the new contents.
     */
    public void setTimeValueTimeSeriesModifier(TimeSeriesModifierComplexType[] vTimeValueTimeSeriesModifierArray) {
        //-- copy array
        _timeValueTimeSeriesModifierList.clear();

        for (int i = 0; i < vTimeValueTimeSeriesModifierArray.length; i++) {
            _timeValueTimeSeriesModifierList.add(vTimeValueTimeSeriesModifierArray[i]);
        }
    }

    public void setTransformationRatingCurveModifier(TransformationRatingCurveModifierComplexType vTransformationRatingCurveModifier) {
        this._transformationRatingCurveModifier = vTransformationRatingCurveModifier;
    }

    /**
     * Index-based replacement on the transformation time-series list.
     */
    public void setTransformationTimeSeriesModifier(
            int index,
            TransformationTimeSeriesModifierComplexType vTransformationTimeSeriesModifier) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0
                || index > _transformationTimeSeriesModifierList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _transformationTimeSeriesModifierList.set(index, vTransformationTimeSeriesModifier);
    }

    public void setTransformationTimeSeriesModifier(TransformationTimeSeriesModifierComplexType[] vTransformationTimeSeriesModifierArray) {
        //-- copy array
        _transformationTimeSeriesModifierList.clear();

        for (int i = 0; i < vTransformationTimeSeriesModifierArray.length; i++) {
            _transformationTimeSeriesModifierList.add(vTransformationTimeSeriesModifierArray[i]);
        }
    }

    /**
     * Index-based replacement on the typical-profile list. It replaces an entry and never grows
     * the list.
     */
    public void setTypicalProfileTimeSeriesModifier(
            int index,
            TypicalProfileTimeSeriesModifierComplexType vTypicalProfileTimeSeriesModifier) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0
                || index > _typicalProfileTimeSeriesModifierList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _typicalProfileTimeSeriesModifierList.set(index, vTypicalProfileTimeSeriesModifier);
    }

    /**
     * Replaces the whole typical-profile list with the array's entries in order.
     */
    public void setTypicalProfileTimeSeriesModifier(TypicalProfileTimeSeriesModifierComplexType[] vTypicalProfileTimeSeriesModifierArray) {
        //-- copy array
        _typicalProfileTimeSeriesModifierList.clear();

        for (int i = 0; i < vTypicalProfileTimeSeriesModifierArray.length; i++) {
            _typicalProfileTimeSeriesModifierList.add(vTypicalProfileTimeSeriesModifierArray[i]);
        }
    }

    /**
     * Castor builds a new instance from the XML in the reader. The cast is needed because
     * Unmarshaller.unmarshal returns Object. Failures come out as MarshalException or
     * ValidationException, and no partly filled object is returned.
     */
    public static ModifierComplexTypeChoice unmarshalModifierComplexTypeChoice(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (ModifierComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(ModifierComplexTypeChoice.class, reader);
    }

    /**
     * Creates a new Castor Validator on each call and checks this object against the rules Castor
     * has for its class. It throws ValidationException on the first failure and returns normally
     * otherwise.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
