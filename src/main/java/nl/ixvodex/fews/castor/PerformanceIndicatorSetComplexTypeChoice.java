package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Holds five independent lists of indicator entries, one per indicator kind. Each list keeps
 * insertion order and accepts duplicates and nulls. The lists are untyped, so each typed getter
 * casts. The casts hold as long as entries only arrive through the typed add and set methods or
 * through Castor unmarshalling.
 */
public class PerformanceIndicatorSetComplexTypeChoice implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _modulePerformanceIndicatorList;

    /**
     * Every list is created in the constructor and never reassigned, so these fields are never
     * null. The array setters clear and refill the same list object rather than replacing it.
     */
    private java.util.ArrayList _leadTimeAccuracyIndicatorList;

    private java.util.ArrayList _thresholdTimingIndicatorList;

    private java.util.ArrayList _precipitationPerformanceIndicatorList;

    private java.util.ArrayList _peaksAccuracyIndicatorList;


    //----------------/
    //- Constructors -/
    //----------------/

    public PerformanceIndicatorSetComplexTypeChoice() {
        super();
        // Creating the lists up front means every count, getter and enumerate method works on a
        // fresh object. They return zero, an empty array or an empty enumeration instead of
        // failing.
        _modulePerformanceIndicatorList = new java.util.ArrayList();
        _leadTimeAccuracyIndicatorList = new java.util.ArrayList();
        _thresholdTimingIndicatorList = new java.util.ArrayList();
        _precipitationPerformanceIndicatorList = new java.util.ArrayList();
        _peaksAccuracyIndicatorList = new java.util.ArrayList();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     *
     *
     * @param vLeadTimeAccuracyComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLeadTimeAccuracyIndicator(LeadTimeAccuracyComplexType vLeadTimeAccuracyComplexType)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Any number of entries, including duplicates and null, can be added;
        // nothing here limits the count.
        _leadTimeAccuracyIndicatorList.add(vLeadTimeAccuracyComplexType);
    } //-- void addLeadTimeAccuracyIndicator(LeadTimeAccuracyComplexType) 

    /**
     *
     *
     * @param index
     * @param vLeadTimeAccuracyComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLeadTimeAccuracyIndicator(int index, LeadTimeAccuracyComplexType vLeadTimeAccuracyComplexType)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts before the given position and shifts later entries right. The valid range is 0
        // to the current size inclusive. With 3 entries, index 3 appends, and index 4 makes
        // ArrayList throw IndexOutOfBoundsException.
        _leadTimeAccuracyIndicatorList.add(index, vLeadTimeAccuracyComplexType);
    } //-- void addLeadTimeAccuracyIndicator(int, LeadTimeAccuracyComplexType) 

    /**
     *
     *
     * @param vModulePerformanceComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModulePerformanceIndicator(ModulePerformanceComplexType vModulePerformanceComplexType)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, keeping duplicates and nulls.
        _modulePerformanceIndicatorList.add(vModulePerformanceComplexType);
    } //-- void addModulePerformanceIndicator(ModulePerformanceComplexType) 

    /**
     *
     *
     * @param index
     * @param vModulePerformanceComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModulePerformanceIndicator(int index, ModulePerformanceComplexType vModulePerformanceComplexType)
            throws java.lang.IndexOutOfBoundsException {
        // Valid range is 0 to size inclusive; an index equal to size appends, others shift later
        // entries right.
        _modulePerformanceIndicatorList.add(index, vModulePerformanceComplexType);
    } //-- void addModulePerformanceIndicator(int, ModulePerformanceComplexType) 

    /**
     *
     *
     * @param vPeaksAccuracyComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPeaksAccuracyIndicator(PeaksAccuracyComplexType vPeaksAccuracyComplexType)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, keeping duplicates and nulls.
        _peaksAccuracyIndicatorList.add(vPeaksAccuracyComplexType);
    } //-- void addPeaksAccuracyIndicator(PeaksAccuracyComplexType) 

    /**
     *
     *
     * @param index
     * @param vPeaksAccuracyComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPeaksAccuracyIndicator(int index, PeaksAccuracyComplexType vPeaksAccuracyComplexType)
            throws java.lang.IndexOutOfBoundsException {
        // Valid range is 0 to size inclusive; an index equal to size appends, others shift later
        // entries right.
        _peaksAccuracyIndicatorList.add(index, vPeaksAccuracyComplexType);
    } //-- void addPeaksAccuracyIndicator(int, PeaksAccuracyComplexType) 

    /**
     *
     *
     * @param vPrecipitationPerformanceComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPrecipitationPerformanceIndicator(PrecipitationPerformanceComplexType vPrecipitationPerformanceComplexType)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, keeping duplicates and nulls.
        _precipitationPerformanceIndicatorList.add(vPrecipitationPerformanceComplexType);
    } //-- void addPrecipitationPerformanceIndicator(PrecipitationPerformanceComplexType) 

    /**
     *
     *
     * @param index
     * @param vPrecipitationPerformanceComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPrecipitationPerformanceIndicator(int index, PrecipitationPerformanceComplexType vPrecipitationPerformanceComplexType)
            throws java.lang.IndexOutOfBoundsException {
        // Valid range is 0 to size inclusive; an index equal to size appends, others shift later
        // entries right.
        _precipitationPerformanceIndicatorList.add(index, vPrecipitationPerformanceComplexType);
    } //-- void addPrecipitationPerformanceIndicator(int, PrecipitationPerformanceComplexType) 

    /**
     *
     *
     * @param vThresholdTimingAccuracyComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addThresholdTimingIndicator(ThresholdTimingAccuracyComplexType vThresholdTimingAccuracyComplexType)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, keeping duplicates and nulls.
        _thresholdTimingIndicatorList.add(vThresholdTimingAccuracyComplexType);
    } //-- void addThresholdTimingIndicator(ThresholdTimingAccuracyComplexType) 

    /**
     *
     *
     * @param index
     * @param vThresholdTimingAccuracyComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addThresholdTimingIndicator(int index, ThresholdTimingAccuracyComplexType vThresholdTimingAccuracyComplexType)
            throws java.lang.IndexOutOfBoundsException {
        // Valid range is 0 to size inclusive; an index equal to size appends, others shift later
        // entries right.
        _thresholdTimingIndicatorList.add(index, vThresholdTimingAccuracyComplexType);
    } //-- void addThresholdTimingIndicator(int, ThresholdTimingAccuracyComplexType) 

    /**
     * Method clearLeadTimeAccuracyIndicator
     */
    public void clearLeadTimeAccuracyIndicator() {
        // Empties the list but keeps the same list object. Arrays returned earlier by the array
        // getter are separate copies and keep their entries.
        _leadTimeAccuracyIndicatorList.clear();
    } //-- void clearLeadTimeAccuracyIndicator() 

    /**
     * Method clearModulePerformanceIndicator
     */
    public void clearModulePerformanceIndicator() {
        _modulePerformanceIndicatorList.clear();
    } //-- void clearModulePerformanceIndicator() 

    /**
     * Method clearPeaksAccuracyIndicator
     */
    public void clearPeaksAccuracyIndicator() {
        _peaksAccuracyIndicatorList.clear();
    } //-- void clearPeaksAccuracyIndicator() 

    /**
     * Method clearPrecipitationPerformanceIndicator
     */
    public void clearPrecipitationPerformanceIndicator() {
        _precipitationPerformanceIndicatorList.clear();
    } //-- void clearPrecipitationPerformanceIndicator() 

    /**
     * Method clearThresholdTimingIndicator
     */
    public void clearThresholdTimingIndicator() {
        _thresholdTimingIndicatorList.clear();
    } //-- void clearThresholdTimingIndicator() 

    /**
     * Method enumerateLeadTimeAccuracyIndicator
     *
     * @return Enumeration
     */
    public java.util.Enumeration enumerateLeadTimeAccuracyIndicator() {
        // Wraps a live iterator over the list, not a copy. Adding, removing or clearing entries
        // while this enumeration is in use makes the ArrayList iterator throw
        // ConcurrentModificationException on its next step.
        return new org.exolab.castor.util.IteratorEnumeration(_leadTimeAccuracyIndicatorList.iterator());
    } //-- java.util.Enumeration enumerateLeadTimeAccuracyIndicator() 

    /**
     * Method enumerateModulePerformanceIndicator
     *
     * @return Enumeration
     */
    public java.util.Enumeration enumerateModulePerformanceIndicator() {
        return new org.exolab.castor.util.IteratorEnumeration(_modulePerformanceIndicatorList.iterator());
    } //-- java.util.Enumeration enumerateModulePerformanceIndicator() 

    /**
     * Method enumeratePeaksAccuracyIndicator
     *
     * @return Enumeration
     */
    public java.util.Enumeration enumeratePeaksAccuracyIndicator() {
        return new org.exolab.castor.util.IteratorEnumeration(_peaksAccuracyIndicatorList.iterator());
    } //-- java.util.Enumeration enumeratePeaksAccuracyIndicator() 

    /**
     * Method enumeratePrecipitationPerformanceIndicator
     *
     * @return Enumeration
     */
    public java.util.Enumeration enumeratePrecipitationPerformanceIndicator() {
        return new org.exolab.castor.util.IteratorEnumeration(_precipitationPerformanceIndicatorList.iterator());
    } //-- java.util.Enumeration enumeratePrecipitationPerformanceIndicator() 

    /**
     * Method enumerateThresholdTimingIndicator
     *
     * @return Enumeration
     */
    public java.util.Enumeration enumerateThresholdTimingIndicator() {
        return new org.exolab.castor.util.IteratorEnumeration(_thresholdTimingIndicatorList.iterator());
    } //-- java.util.Enumeration enumerateThresholdTimingIndicator() 

    /**
     * Method getLeadTimeAccuracyIndicator
     *
     * @param index
     * @return LeadTimeAccuracyComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public LeadTimeAccuracyComplexType getLeadTimeAccuracyIndicator(int index)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _leadTimeAccuracyIndicatorList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Returns the stored reference itself, so changes to the returned object are seen through
        // this list.
        return (LeadTimeAccuracyComplexType) _leadTimeAccuracyIndicatorList.get(index);
    } //-- LeadTimeAccuracyComplexType getLeadTimeAccuracyIndicator(int) 

    /**
     * Method getLeadTimeAccuracyIndicator
     *
     * @return LeadTimeAccuracyComplexType[]
     */
    public LeadTimeAccuracyComplexType[] getLeadTimeAccuracyIndicator() {
        // The size is read once, and a new array of exactly that length is filled on every call.
        // An empty list gives a zero-length array, never null.
        int size = _leadTimeAccuracyIndicatorList.size();
        LeadTimeAccuracyComplexType[] mArray = new LeadTimeAccuracyComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (LeadTimeAccuracyComplexType) _leadTimeAccuracyIndicatorList.get(index);
        }
        // The array is a fresh copy of the list, so writing into it does not change the list. The
        // elements are still the same objects the list holds.
        return mArray;
    } //-- LeadTimeAccuracyComplexType[] getLeadTimeAccuracyIndicator() 

    /**
     * Method getLeadTimeAccuracyIndicatorCount
     *
     * @return int
     */
    public int getLeadTimeAccuracyIndicatorCount() {
        // Same value as the length of the array the array getter would return now.
        return _leadTimeAccuracyIndicatorList.size();
    } //-- int getLeadTimeAccuracyIndicatorCount() 

    /**
     * Method getModulePerformanceIndicator
     *
     * @param index
     * @return ModulePerformanceComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public ModulePerformanceComplexType getModulePerformanceIndicator(int index)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _modulePerformanceIndicatorList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Returns the stored reference itself, not a copy.
        return (ModulePerformanceComplexType) _modulePerformanceIndicatorList.get(index);
    } //-- ModulePerformanceComplexType getModulePerformanceIndicator(int) 

    /**
     * Method getModulePerformanceIndicator
     *
     * @return ModulePerformanceComplexType[]
     */
    public ModulePerformanceComplexType[] getModulePerformanceIndicator() {
        // A new array is built on each call; an empty list gives a zero-length array.
        int size = _modulePerformanceIndicatorList.size();
        ModulePerformanceComplexType[] mArray = new ModulePerformanceComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ModulePerformanceComplexType) _modulePerformanceIndicatorList.get(index);
        }
        return mArray;
    } //-- ModulePerformanceComplexType[] getModulePerformanceIndicator() 

    /**
     * Method getModulePerformanceIndicatorCount
     *
     * @return int
     */
    public int getModulePerformanceIndicatorCount() {
        return _modulePerformanceIndicatorList.size();
    } //-- int getModulePerformanceIndicatorCount() 

    /**
     * Method getPeaksAccuracyIndicator
     *
     * @param index
     * @return PeaksAccuracyComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public PeaksAccuracyComplexType getPeaksAccuracyIndicator(int index)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _peaksAccuracyIndicatorList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Returns the stored reference itself, not a copy.
        return (PeaksAccuracyComplexType) _peaksAccuracyIndicatorList.get(index);
    } //-- PeaksAccuracyComplexType getPeaksAccuracyIndicator(int) 

    /**
     * Method getPeaksAccuracyIndicator
     *
     * @return PeaksAccuracyComplexType[]
     */
    public PeaksAccuracyComplexType[] getPeaksAccuracyIndicator() {
        // A new array is built on each call; an empty list gives a zero-length array.
        int size = _peaksAccuracyIndicatorList.size();
        PeaksAccuracyComplexType[] mArray = new PeaksAccuracyComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (PeaksAccuracyComplexType) _peaksAccuracyIndicatorList.get(index);
        }
        return mArray;
    } //-- PeaksAccuracyComplexType[] getPeaksAccuracyIndicator() 

    /**
     * Method getPeaksAccuracyIndicatorCount
     *
     * @return int
     */
    public int getPeaksAccuracyIndicatorCount() {
        return _peaksAccuracyIndicatorList.size();
    } //-- int getPeaksAccuracyIndicatorCount() 

    /**
     * Method getPrecipitationPerformanceIndicator
     *
     * @param index
     * @return PrecipitationPerformanceComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public PrecipitationPerformanceComplexType getPrecipitationPerformanceIndicator(int index)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _precipitationPerformanceIndicatorList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Returns the stored reference itself, not a copy.
        return (PrecipitationPerformanceComplexType) _precipitationPerformanceIndicatorList.get(index);
    } //-- PrecipitationPerformanceComplexType getPrecipitationPerformanceIndicator(int) 

    /**
     * Method getPrecipitationPerformanceIndicator
     *
     * @return PrecipitationPerformanceComplexType[]
     */
    public PrecipitationPerformanceComplexType[] getPrecipitationPerformanceIndicator() {
        // A new array is built on each call; an empty list gives a zero-length array.
        int size = _precipitationPerformanceIndicatorList.size();
        PrecipitationPerformanceComplexType[] mArray = new PrecipitationPerformanceComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (PrecipitationPerformanceComplexType) _precipitationPerformanceIndicatorList.get(index);
        }
        return mArray;
    } //-- PrecipitationPerformanceComplexType[] getPrecipitationPerformanceIndicator() 

    /**
     * Method getPrecipitationPerformanceIndicatorCount
     *
     * @return int
     */
    public int getPrecipitationPerformanceIndicatorCount() {
        return _precipitationPerformanceIndicatorList.size();
    } //-- int getPrecipitationPerformanceIndicatorCount() 

    /**
     * Method getThresholdTimingIndicator
     *
     * @param index
     * @return ThresholdTimingAccuracyComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public ThresholdTimingAccuracyComplexType getThresholdTimingIndicator(int index)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _thresholdTimingIndicatorList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Returns the stored reference itself, not a copy.
        return (ThresholdTimingAccuracyComplexType) _thresholdTimingIndicatorList.get(index);
    } //-- ThresholdTimingAccuracyComplexType getThresholdTimingIndicator(int) 

    /**
     * Method getThresholdTimingIndicator
     *
     * @return ThresholdTimingAccuracyComplexType[]
     */
    public ThresholdTimingAccuracyComplexType[] getThresholdTimingIndicator() {
        // A new array is built on each call; an empty list gives a zero-length array.
        int size = _thresholdTimingIndicatorList.size();
        ThresholdTimingAccuracyComplexType[] mArray = new ThresholdTimingAccuracyComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ThresholdTimingAccuracyComplexType) _thresholdTimingIndicatorList.get(index);
        }
        return mArray;
    } //-- ThresholdTimingAccuracyComplexType[] getThresholdTimingIndicator() 

    /**
     * Method getThresholdTimingIndicatorCount
     *
     * @return int
     */
    public int getThresholdTimingIndicatorCount() {
        return _thresholdTimingIndicatorList.size();
    } //-- int getThresholdTimingIndicatorCount() 

    /**
     * Method isValid
     *
     * @return boolean
     */
    public boolean isValid() {
        // Turns a Castor ValidationException into false. Any other exception thrown during
        // validation still propagates to the caller.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     *
     * @param out
     */
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor writes this object and its lists as XML, using the mapping Castor resolves for
        // this class. The throws clause lets validation failures surface here as well as
        // marshalling errors.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     *
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Same as the Writer variant, but emits SAX events to the handler instead of text.
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeLeadTimeAccuracyIndicator
     *
     * @param vLeadTimeAccuracyComplexType
     * @return boolean
     */
    public boolean removeLeadTimeAccuracyIndicator(LeadTimeAccuracyComplexType vLeadTimeAccuracyComplexType) {
        // Matches by the element type's equals and removes only the first match. Returns false and
        // leaves the list unchanged when there is no match.
        boolean removed = _leadTimeAccuracyIndicatorList.remove(vLeadTimeAccuracyComplexType);
        return removed;
    } //-- boolean removeLeadTimeAccuracyIndicator(LeadTimeAccuracyComplexType) 

    /**
     * Method removeModulePerformanceIndicator
     *
     * @param vModulePerformanceComplexType
     * @return boolean
     */
    public boolean removeModulePerformanceIndicator(ModulePerformanceComplexType vModulePerformanceComplexType) {
        // Removes only the first entry equal to the argument; returns false if none matched.
        boolean removed = _modulePerformanceIndicatorList.remove(vModulePerformanceComplexType);
        return removed;
    } //-- boolean removeModulePerformanceIndicator(ModulePerformanceComplexType) 

    /**
     * Method removePeaksAccuracyIndicator
     *
     * @param vPeaksAccuracyComplexType
     * @return boolean
     */
    public boolean removePeaksAccuracyIndicator(PeaksAccuracyComplexType vPeaksAccuracyComplexType) {
        // Removes only the first entry equal to the argument; returns false if none matched.
        boolean removed = _peaksAccuracyIndicatorList.remove(vPeaksAccuracyComplexType);
        return removed;
    } //-- boolean removePeaksAccuracyIndicator(PeaksAccuracyComplexType) 

    /**
     * Method removePrecipitationPerformanceIndicator
     *
     * @param vPrecipitationPerformanceComplexType
     * @return boolean
     */
    public boolean removePrecipitationPerformanceIndicator(PrecipitationPerformanceComplexType vPrecipitationPerformanceComplexType) {
        // Removes only the first entry equal to the argument; returns false if none matched.
        boolean removed = _precipitationPerformanceIndicatorList.remove(vPrecipitationPerformanceComplexType);
        return removed;
    } //-- boolean removePrecipitationPerformanceIndicator(PrecipitationPerformanceComplexType) 

    /**
     * Method removeThresholdTimingIndicator
     *
     * @param vThresholdTimingAccuracyComplexType
     * @return boolean
     */
    public boolean removeThresholdTimingIndicator(ThresholdTimingAccuracyComplexType vThresholdTimingAccuracyComplexType) {
        // Removes only the first entry equal to the argument; returns false if none matched.
        boolean removed = _thresholdTimingIndicatorList.remove(vThresholdTimingAccuracyComplexType);
        return removed;
    } //-- boolean removeThresholdTimingIndicator(ThresholdTimingAccuracyComplexType) 

    /**
     *
     *
     * @param index
     * @param vLeadTimeAccuracyComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setLeadTimeAccuracyIndicator(int index, LeadTimeAccuracyComplexType vLeadTimeAccuracyComplexType)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _leadTimeAccuracyIndicatorList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place; the list size does not change.
        _leadTimeAccuracyIndicatorList.set(index, vLeadTimeAccuracyComplexType);
    } //-- void setLeadTimeAccuracyIndicator(int, LeadTimeAccuracyComplexType) 

    /**
     *
     *
     * @param leadTimeAccuracyIndicatorArray
     */
    public void setLeadTimeAccuracyIndicator(LeadTimeAccuracyComplexType[] leadTimeAccuracyIndicatorArray) {
        //-- copy array
        _leadTimeAccuracyIndicatorList.clear();
        // The list is cleared before the array is read. A null array therefore throws
        // NullPointerException and leaves the list empty. References are copied one by one, so
        // later changes to the array do not touch the list.
        for (int i = 0; i < leadTimeAccuracyIndicatorArray.length; i++) {
            _leadTimeAccuracyIndicatorList.add(leadTimeAccuracyIndicatorArray[i]);
        }
    } //-- void setLeadTimeAccuracyIndicator(LeadTimeAccuracyComplexType[]) 

    /**
     *
     *
     * @param index
     * @param vModulePerformanceComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setModulePerformanceIndicator(int index, ModulePerformanceComplexType vModulePerformanceComplexType)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _modulePerformanceIndicatorList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place; the list size does not change.
        _modulePerformanceIndicatorList.set(index, vModulePerformanceComplexType);
    } //-- void setModulePerformanceIndicator(int, ModulePerformanceComplexType) 

    /**
     *
     *
     * @param modulePerformanceIndicatorArray
     */
    public void setModulePerformanceIndicator(ModulePerformanceComplexType[] modulePerformanceIndicatorArray) {
        //-- copy array
        _modulePerformanceIndicatorList.clear();
        // Clears first, then copies references. A null array throws after the clear and leaves the
        // list empty.
        for (int i = 0; i < modulePerformanceIndicatorArray.length; i++) {
            _modulePerformanceIndicatorList.add(modulePerformanceIndicatorArray[i]);
        }
    } //-- void setModulePerformanceIndicator(ModulePerformanceComplexType[]) 

    /**
     *
     *
     * @param index
     * @param vPeaksAccuracyComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setPeaksAccuracyIndicator(int index, PeaksAccuracyComplexType vPeaksAccuracyComplexType)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _peaksAccuracyIndicatorList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place; the list size does not change.
        _peaksAccuracyIndicatorList.set(index, vPeaksAccuracyComplexType);
    } //-- void setPeaksAccuracyIndicator(int, PeaksAccuracyComplexType) 

    /**
     *
     *
     * @param peaksAccuracyIndicatorArray
     */
    public void setPeaksAccuracyIndicator(PeaksAccuracyComplexType[] peaksAccuracyIndicatorArray) {
        //-- copy array
        _peaksAccuracyIndicatorList.clear();
        // Clears first, then copies references. A null array throws after the clear and leaves the
        // list empty.
        for (int i = 0; i < peaksAccuracyIndicatorArray.length; i++) {
            _peaksAccuracyIndicatorList.add(peaksAccuracyIndicatorArray[i]);
        }
    } //-- void setPeaksAccuracyIndicator(PeaksAccuracyComplexType[]) 

    /**
     *
     *
     * @param index
     * @param vPrecipitationPerformanceComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setPrecipitationPerformanceIndicator(int index, PrecipitationPerformanceComplexType vPrecipitationPerformanceComplexType)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _precipitationPerformanceIndicatorList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place; the list size does not change.
        _precipitationPerformanceIndicatorList.set(index, vPrecipitationPerformanceComplexType);
    } //-- void setPrecipitationPerformanceIndicator(int, PrecipitationPerformanceComplexType) 

    /**
     *
     *
     * @param precipitationPerformanceIndicatorArray
     */
    public void setPrecipitationPerformanceIndicator(PrecipitationPerformanceComplexType[] precipitationPerformanceIndicatorArray) {
        //-- copy array
        _precipitationPerformanceIndicatorList.clear();
        // Clears first, then copies references. A null array throws after the clear and leaves the
        // list empty.
        for (int i = 0; i < precipitationPerformanceIndicatorArray.length; i++) {
            _precipitationPerformanceIndicatorList.add(precipitationPerformanceIndicatorArray[i]);
        }
    } //-- void setPrecipitationPerformanceIndicator(PrecipitationPerformanceComplexType[]) 

    /**
     *
     *
     * @param index
     * @param vThresholdTimingAccuracyComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setThresholdTimingIndicator(int index, ThresholdTimingAccuracyComplexType vThresholdTimingAccuracyComplexType)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _thresholdTimingIndicatorList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place; the list size does not change.
        _thresholdTimingIndicatorList.set(index, vThresholdTimingAccuracyComplexType);
    } //-- void setThresholdTimingIndicator(int, ThresholdTimingAccuracyComplexType) 

    /**
     *
     *
     * @param thresholdTimingIndicatorArray
     */
    public void setThresholdTimingIndicator(ThresholdTimingAccuracyComplexType[] thresholdTimingIndicatorArray) {
        //-- copy array
        _thresholdTimingIndicatorList.clear();
        // Clears first, then copies references. A null array throws after the clear and leaves the
        // list empty.
        for (int i = 0; i < thresholdTimingIndicatorArray.length; i++) {
            _thresholdTimingIndicatorList.add(thresholdTimingIndicatorArray[i]);
        }
    } //-- void setThresholdTimingIndicator(ThresholdTimingAccuracyComplexType[]) 

    /**
     * Method unmarshalPerformanceIndicatorSetComplexTypeChoice
     *
     * @param reader
     * @return PerformanceIndicatorSetComplexTypeChoice
     */
    public static PerformanceIndicatorSetComplexTypeChoice unmarshalPerformanceIndicatorSetComplexTypeChoice(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor creates a new instance of the class passed in and fills it from the XML, so the
        // cast matches what it returns. The reader is not closed here.
        return (PerformanceIndicatorSetComplexTypeChoice) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PerformanceIndicatorSetComplexTypeChoice.class, reader);
    } //-- PerformanceIndicatorSetComplexTypeChoice unmarshalPerformanceIndicatorSetComplexTypeChoice(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call. It checks this object against the rules Castor's
        // mapping holds for the class.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
