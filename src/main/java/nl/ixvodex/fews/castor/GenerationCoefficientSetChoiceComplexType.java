package nl.ixvodex.fews.castor;

/**
 * Class GenerationCoefficientSetChoiceComplexType.
 */
@SuppressWarnings("all")
public class GenerationCoefficientSetChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _constantList.
     */
    private java.util.ArrayList _constantList;

    /**
     * Field _recessionMeanList.
     */
    private java.util.ArrayList _recessionMeanList;

    /**
     * Field _recessionPatternList.
     */
    private java.util.ArrayList _recessionPatternList;

    /**
     * Field _tidalConstituentsList.
     */
    private java.util.ArrayList _tidalConstituentsList;


      //----------------/
     //- Constructors -/
    //----------------/

    public GenerationCoefficientSetChoiceComplexType() {
        super();
        // All four lists start empty rather than null. Counts therefore return 0 and the array
        // getters return empty arrays before anything is added.
        this._constantList = new java.util.ArrayList();
        this._recessionMeanList = new java.util.ArrayList();
        this._recessionPatternList = new java.util.ArrayList();
        this._tidalConstituentsList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addConstant.
     * 
     * @param vConstant
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addConstant(
            final nl.ixvodex.fews.castor.GenerationConstantCoefficientSetComplexType vConstant)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. The list does no checks, so null and duplicate entries are accepted.
        this._constantList.add(vConstant);
    }

    /**
     * Method addConstant.
     * 
     * @param index
     * @param vConstant
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addConstant(
            final int index,
            final nl.ixvodex.fews.castor.GenerationConstantCoefficientSetComplexType vConstant)
    throws java.lang.IndexOutOfBoundsException {
        // Valid positions run from 0 to size inclusive. With 3 entries, index 3 appends and index
        // 4 throws IndexOutOfBoundsException; entries at or after index shift up by one.
        this._constantList.add(index, vConstant);
    }

    /**
     * Method addRecessionMean.
     * 
     * @param vRecessionMean
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRecessionMean(
            final nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType vRecessionMean)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; null and duplicates are accepted, as for constants.
        this._recessionMeanList.add(vRecessionMean);
    }

    /**
     * Method addRecessionMean.
     * 
     * @param index
     * @param vRecessionMean
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRecessionMean(
            final int index,
            final nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType vRecessionMean)
    throws java.lang.IndexOutOfBoundsException {
        // Same positions as addConstant: 0 to size inclusive, with later entries shifting up.
        this._recessionMeanList.add(index, vRecessionMean);
    }

    /**
     * Method addRecessionPattern.
     * 
     * @param vRecessionPattern
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRecessionPattern(
            final nl.ixvodex.fews.castor.GenerationRecessionPatternCoefficientSetComplexType vRecessionPattern)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; null and duplicates are accepted.
        this._recessionPatternList.add(vRecessionPattern);
    }

    /**
     * Method addRecessionPattern.
     * 
     * @param index
     * @param vRecessionPattern
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRecessionPattern(
            final int index,
            final nl.ixvodex.fews.castor.GenerationRecessionPatternCoefficientSetComplexType vRecessionPattern)
    throws java.lang.IndexOutOfBoundsException {
        // Positions 0 to size inclusive are accepted; later entries shift up by one.
        this._recessionPatternList.add(index, vRecessionPattern);
    }

    /**
     * Method addTidalConstituents.
     * 
     * @param vTidalConstituents
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTidalConstituents(
            final nl.ixvodex.fews.castor.GenerationTidalConstituentsCoefficientSetComplexType vTidalConstituents)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; null and duplicates are accepted.
        this._tidalConstituentsList.add(vTidalConstituents);
    }

    /**
     * Method addTidalConstituents.
     * 
     * @param index
     * @param vTidalConstituents
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTidalConstituents(
            final int index,
            final nl.ixvodex.fews.castor.GenerationTidalConstituentsCoefficientSetComplexType vTidalConstituents)
    throws java.lang.IndexOutOfBoundsException {
        // Positions 0 to size inclusive are accepted; later entries shift up by one.
        this._tidalConstituentsList.add(index, vTidalConstituents);
    }

    /**
     * Method clearConstant.
     */
    public void clearConstant(
    ) {
        // Empties only the constant list; the other three lists are untouched.
        this._constantList.clear();
    }

    /**
     * Method clearRecessionMean.
     */
    public void clearRecessionMean(
    ) {
        // Empties only the recession mean list.
        this._recessionMeanList.clear();
    }

    /**
     * Method clearRecessionPattern.
     */
    public void clearRecessionPattern(
    ) {
        // Empties only the recession pattern list.
        this._recessionPatternList.clear();
    }

    /**
     * Method clearTidalConstituents.
     */
    public void clearTidalConstituents(
    ) {
        // Empties only the tidal constituents list.
        this._tidalConstituentsList.clear();
    }

    /**
     * Method enumerateConstant.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.GenerationConstantCoefficientSetComplexType
     * elements
     */
    public java.util.Enumeration enumerateConstant(
    ) {
        // The enumeration walks the live list, not a copy. Adding or removing constants while it
        // is in use may make it throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._constantList.iterator());
    }

    /**
     * Method enumerateRecessionMean.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType
     * elements
     */
    public java.util.Enumeration enumerateRecessionMean(
    ) {
        // Walks the live list, so changing recession means during enumeration may throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._recessionMeanList.iterator());
    }

    /**
     * Method enumerateRecessionPattern.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.GenerationRecessionPatternCoefficientSetComplexType
     * elements
     */
    public java.util.Enumeration enumerateRecessionPattern(
    ) {
        // Walks the live list; changes during enumeration may throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._recessionPatternList.iterator());
    }

    /**
     * Method enumerateTidalConstituents.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.GenerationTidalConstituentsCoefficientSetComplexType
     * elements
     */
    public java.util.Enumeration enumerateTidalConstituents(
    ) {
        // Walks the live list; changes during enumeration may throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._tidalConstituentsList.iterator());
    }

    /**
     * Method getConstant.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.GenerationConstantCoefficientSetComplexType
     * at the given index
     */
    public nl.ixvodex.fews.castor.GenerationConstantCoefficientSetComplexType getConstant(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._constantList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // Returns the stored reference, so changes made to the returned object show up in this
        // object.
        return (nl.ixvodex.fews.castor.GenerationConstantCoefficientSetComplexType) _constantList.get(index);
    }

    /**
     * Method getConstant.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.GenerationConstantCoefficientSetComplexType[] getConstant(
    ) {
        final int size = this._constantList.size();
        // A new array is built on every call, so reordering or replacing its slots leaves the list
        // unchanged. The elements themselves are shared, not copied.
        final nl.ixvodex.fews.castor.GenerationConstantCoefficientSetComplexType[] mArray = new nl.ixvodex.fews.castor.GenerationConstantCoefficientSetComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.GenerationConstantCoefficientSetComplexType) this._constantList.get(index);
        }
        return mArray;
    }

    /**
     * Method getConstantCount.
     * 
     * @return the size of this collection
     */
    public int getConstantCount(
    ) {
        // Counts null and duplicate entries as well.
        return this._constantList.size();
    }

    /**
     * Method getRecessionMean.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType
     * at the given index
     */
    public nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType getRecessionMean(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._recessionMeanList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // Returns the stored reference; changes to it show up in this object.
        return (nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType) _recessionMeanList.get(index);
    }

    /**
     * Method getRecessionMean.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType[] getRecessionMean(
    ) {
        final int size = this._recessionMeanList.size();
        // A fresh array on each call; its slots are independent of the list, but the elements are
        // shared.
        final nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType[] mArray = new nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType) this._recessionMeanList.get(index);
        }
        return mArray;
    }

    /**
     * Method getRecessionMeanCount.
     * 
     * @return the size of this collection
     */
    public int getRecessionMeanCount(
    ) {
        return this._recessionMeanList.size();
    }

    /**
     * Method getRecessionPattern.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.GenerationRecessionPatternCoefficientSetComplexType
     * at the given index
     */
    public nl.ixvodex.fews.castor.GenerationRecessionPatternCoefficientSetComplexType getRecessionPattern(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._recessionPatternList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // Returns the stored reference; changes to it show up in this object.
        return (nl.ixvodex.fews.castor.GenerationRecessionPatternCoefficientSetComplexType) _recessionPatternList.get(index);
    }

    /**
     * Method getRecessionPattern.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.GenerationRecessionPatternCoefficientSetComplexType[] getRecessionPattern(
    ) {
        final int size = this._recessionPatternList.size();
        // A fresh array on each call; only the references are copied.
        final nl.ixvodex.fews.castor.GenerationRecessionPatternCoefficientSetComplexType[] mArray = new nl.ixvodex.fews.castor.GenerationRecessionPatternCoefficientSetComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.GenerationRecessionPatternCoefficientSetComplexType) this._recessionPatternList.get(index);
        }
        return mArray;
    }

    /**
     * Method getRecessionPatternCount.
     * 
     * @return the size of this collection
     */
    public int getRecessionPatternCount(
    ) {
        return this._recessionPatternList.size();
    }

    /**
     * Method getTidalConstituents.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.GenerationTidalConstituentsCoefficientSetComplexType
     * at the given index
     */
    public nl.ixvodex.fews.castor.GenerationTidalConstituentsCoefficientSetComplexType getTidalConstituents(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._tidalConstituentsList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // Returns the stored reference; changes to it show up in this object.
        return (nl.ixvodex.fews.castor.GenerationTidalConstituentsCoefficientSetComplexType) _tidalConstituentsList.get(index);
    }

    /**
     * Method getTidalConstituents.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.GenerationTidalConstituentsCoefficientSetComplexType[] getTidalConstituents(
    ) {
        final int size = this._tidalConstituentsList.size();
        // A fresh array on each call; only the references are copied.
        final nl.ixvodex.fews.castor.GenerationTidalConstituentsCoefficientSetComplexType[] mArray = new nl.ixvodex.fews.castor.GenerationTidalConstituentsCoefficientSetComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.GenerationTidalConstituentsCoefficientSetComplexType) this._tidalConstituentsList.get(index);
        }
        return mArray;
    }

    /**
     * Method getTidalConstituentsCount.
     * 
     * @return the size of this collection
     */
    public int getTidalConstituentsCount(
    ) {
        return this._tidalConstituentsList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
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
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeConstant.
     * 
     * @param vConstant
     * @return true if the object was removed from the collection.
     */
    public boolean removeConstant(
            final nl.ixvodex.fews.castor.GenerationConstantCoefficientSetComplexType vConstant) {
        // Removes only the first entry equal to the argument. Returns false and changes nothing
        // when no entry matches.
        boolean removed = _constantList.remove(vConstant);
        return removed;
    }

    /**
     * Method removeRecessionMean.
     * 
     * @param vRecessionMean
     * @return true if the object was removed from the collection.
     */
    public boolean removeRecessionMean(
            final nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType vRecessionMean) {
        // Only the first equal entry is removed; returns false when none matches.
        boolean removed = _recessionMeanList.remove(vRecessionMean);
        return removed;
    }

    /**
     * Method removeRecessionPattern.
     * 
     * @param vRecessionPattern
     * @return true if the object was removed from the collection.
     */
    public boolean removeRecessionPattern(
            final nl.ixvodex.fews.castor.GenerationRecessionPatternCoefficientSetComplexType vRecessionPattern) {
        // Only the first equal entry is removed; returns false when none matches.
        boolean removed = _recessionPatternList.remove(vRecessionPattern);
        return removed;
    }

    /**
     * Method removeTidalConstituents.
     * 
     * @param vTidalConstituents
     * @return true if the object was removed from the collection.
     */
    public boolean removeTidalConstituents(
            final nl.ixvodex.fews.castor.GenerationTidalConstituentsCoefficientSetComplexType vTidalConstituents) {
        // Only the first equal entry is removed; returns false when none matches.
        boolean removed = _tidalConstituentsList.remove(vTidalConstituents);
        return removed;
    }

    /**
     * Method setConstant.
     * 
     * @param index
     * @param vConstant
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setConstant(
            final int index,
            final nl.ixvodex.fews.castor.GenerationConstantCoefficientSetComplexType vConstant)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._constantList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // Replaces the entry at index in place, so the list size stays the same.
        this._constantList.set(index, vConstant);
    }

    /**
     * Method setConstant.
     * 
     * @param vConstantArray
     */
    public void setConstant(
            final nl.ixvodex.fews.castor.GenerationConstantCoefficientSetComplexType[] vConstantArray) {
        //-- copy array
        _constantList.clear();
        
        // The list is cleared before copying, so a null array throws NullPointerException after
        // all existing constants are gone. Array order becomes list order, and null slots become
        // null entries.
        for (int i = 0; i < vConstantArray.length; i++) {
                this._constantList.add(vConstantArray[i]);
        }
    }

    /**
     * Method setRecessionMean.
     * 
     * @param index
     * @param vRecessionMean
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setRecessionMean(
            final int index,
            final nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType vRecessionMean)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._recessionMeanList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // Replaces in place; the size of the list is unchanged.
        this._recessionMeanList.set(index, vRecessionMean);
    }

    /**
     * Method setRecessionMean.
     * 
     * @param vRecessionMeanArray
     */
    public void setRecessionMean(
            final nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType[] vRecessionMeanArray) {
        //-- copy array
        _recessionMeanList.clear();
        
        // Cleared first, as with constants: a null array empties the list and then throws
        // NullPointerException.
        for (int i = 0; i < vRecessionMeanArray.length; i++) {
                this._recessionMeanList.add(vRecessionMeanArray[i]);
        }
    }

    /**
     * Method setRecessionPattern.
     * 
     * @param index
     * @param vRecessionPattern
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setRecessionPattern(
            final int index,
            final nl.ixvodex.fews.castor.GenerationRecessionPatternCoefficientSetComplexType vRecessionPattern)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._recessionPatternList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // Replaces in place; the size of the list is unchanged.
        this._recessionPatternList.set(index, vRecessionPattern);
    }

    /**
     * Method setRecessionPattern.
     * 
     * @param vRecessionPatternArray
     */
    public void setRecessionPattern(
            final nl.ixvodex.fews.castor.GenerationRecessionPatternCoefficientSetComplexType[] vRecessionPatternArray) {
        //-- copy array
        _recessionPatternList.clear();
        
        // Cleared first: a null array empties the list and then throws NullPointerException.
        for (int i = 0; i < vRecessionPatternArray.length; i++) {
                this._recessionPatternList.add(vRecessionPatternArray[i]);
        }
    }

    /**
     * Method setTidalConstituents.
     * 
     * @param index
     * @param vTidalConstituents
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTidalConstituents(
            final int index,
            final nl.ixvodex.fews.castor.GenerationTidalConstituentsCoefficientSetComplexType vTidalConstituents)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._tidalConstituentsList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // Replaces in place; the size of the list is unchanged.
        this._tidalConstituentsList.set(index, vTidalConstituents);
    }

    /**
     * Method setTidalConstituents.
     * 
     * @param vTidalConstituentsArray
     */
    public void setTidalConstituents(
            final nl.ixvodex.fews.castor.GenerationTidalConstituentsCoefficientSetComplexType[] vTidalConstituentsArray) {
        //-- copy array
        _tidalConstituentsList.clear();
        
        // Cleared first: a null array empties the list and then throws NullPointerException.
        for (int i = 0; i < vTidalConstituentsArray.length; i++) {
                this._tidalConstituentsList.add(vTidalConstituentsArray[i]);
        }
    }

    /**
     * Method unmarshalGenerationCoefficientSetChoiceComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.GenerationCoefficientSetChoiceComplexType
     */
    public static nl.ixvodex.fews.castor.GenerationCoefficientSetChoiceComplexType unmarshalGenerationCoefficientSetChoiceComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.GenerationCoefficientSetChoiceComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GenerationCoefficientSetChoiceComplexType.class, reader);
    }

    /**
     * Method validate.
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
