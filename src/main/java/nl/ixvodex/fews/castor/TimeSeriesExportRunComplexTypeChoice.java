package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class TimeSeriesExportRunComplexTypeChoice.
 * 
 */
public class TimeSeriesExportRunComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _timeSeriesSetList;

    /**
     * Holds ZLayersTimeSeriesSetsComplexType entries, kept separate from the
     * TimeSeriesSetComplexType entries in _timeSeriesSetList.
     */
    private java.util.ArrayList _timeSeriesSetsList;

    /**
     * Holds String filter ids in insertion order. Duplicates are kept because nothing checks for
     * them.
     */
    private java.util.ArrayList _filterIdList;

    /**
     * A single optional value that stays null until set.
     */
    private java.lang.String _annotationLocationSetId;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesExportRunComplexTypeChoice() {
        super();
        // All three lists exist from construction, so their counts start at zero and accessors
        // never meet a null list.
        this._timeSeriesSetList = new ArrayList();
        this._timeSeriesSetsList = new ArrayList();
        this._filterIdList = new ArrayList();
    } //-- nl.ixvodex.fews.castor.TimeSeriesExportRunComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vFilterId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addFilterId(
            final java.lang.String vFilterId)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Duplicates and null are both stored, and this overload cannot raise
        // the declared IndexOutOfBoundsException.
        this._filterIdList.add(vFilterId);
    } //-- void addFilterId(java.lang.String) 

    /**
     * 
     * 
     * @param index
     * @param vFilterId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addFilterId(
            final int index,
            final java.lang.String vFilterId)
    throws java.lang.IndexOutOfBoundsException {
        // Index may equal the size, which appends. ArrayList throws for index below 0 or above the
        // size and shifts later ids right.
        this._filterIdList.add(index, vFilterId);
    } //-- void addFilterId(int, java.lang.String) 

    /**
     * 
     * 
     * @param vTimeSeriesSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; a null argument is stored as an element.
        this._timeSeriesSetList.add(vTimeSeriesSet);
    } //-- void addTimeSeriesSet(nl.ixvodex.fews.castor.TimeSeriesSetComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vTimeSeriesSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeriesSet(
            final int index,
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet)
    throws java.lang.IndexOutOfBoundsException {
        // Same index rule as addFilterId(int, String): 0 up to the size, where the size appends.
        this._timeSeriesSetList.add(index, vTimeSeriesSet);
    } //-- void addTimeSeriesSet(int, nl.ixvodex.fews.castor.TimeSeriesSetComplexType) 

    /**
     * 
     * 
     * @param vTimeSeriesSets
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeriesSets(
            final nl.ixvodex.fews.castor.ZLayersTimeSeriesSetsComplexType vTimeSeriesSets)
    throws java.lang.IndexOutOfBoundsException {
        // Appends to the ZLayers list only. _timeSeriesSetList is not affected.
        this._timeSeriesSetsList.add(vTimeSeriesSets);
    } //-- void addTimeSeriesSets(nl.ixvodex.fews.castor.ZLayersTimeSeriesSetsComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vTimeSeriesSets
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeriesSets(
            final int index,
            final nl.ixvodex.fews.castor.ZLayersTimeSeriesSetsComplexType vTimeSeriesSets)
    throws java.lang.IndexOutOfBoundsException {
        // Same index rule: 0 up to the size, where the size appends.
        this._timeSeriesSetsList.add(index, vTimeSeriesSets);
    } //-- void addTimeSeriesSets(int, nl.ixvodex.fews.castor.ZLayersTimeSeriesSetsComplexType) 

    /**
     * Method clearFilterId.
     */
    public void clearFilterId(
    ) {
        // Clears only the filter ids. The other lists and annotationLocationSetId are kept.
        this._filterIdList.clear();
    } //-- void clearFilterId() 

    /**
     * Method clearTimeSeriesSet.
     */
    public void clearTimeSeriesSet(
    ) {
        this._timeSeriesSetList.clear();
    } //-- void clearTimeSeriesSet() 

    /**
     * Method clearTimeSeriesSets.
     */
    public void clearTimeSeriesSets(
    ) {
        this._timeSeriesSetsList.clear();
    } //-- void clearTimeSeriesSets() 

    /**
     * Method enumerateFilterId.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateFilterId(
    ) {
        // Walks the live list. Changing it during enumeration can make the iterator throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._filterIdList.iterator());
    } //-- java.util.Enumeration enumerateFilterId() 

    /**
     * Method enumerateTimeSeriesSet.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateTimeSeriesSet(
    ) {
        return new org.exolab.castor.util.IteratorEnumeration(this._timeSeriesSetList.iterator());
    } //-- java.util.Enumeration enumerateTimeSeriesSet() 

    /**
     * Method enumerateTimeSeriesSets.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateTimeSeriesSets(
    ) {
        return new org.exolab.castor.util.IteratorEnumeration(this._timeSeriesSetsList.iterator());
    } //-- java.util.Enumeration enumerateTimeSeriesSets() 

    /**
     * Returns the value of field 'annotationLocationSetId'.
     * 
     * @return the value of field 'AnnotationLocationSetId'.
     */
    public java.lang.String getAnnotationLocationSetId(
    ) {
        return this._annotationLocationSetId;
    } //-- java.lang.String getAnnotationLocationSetId() 

    /**
     * Method getFilterId.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the java.lang.String at the given index
     */
    public java.lang.String getFilterId(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._filterIdList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds because every mutator accepts only String.
        return (java.lang.String) _filterIdList.get(index);
    } //-- java.lang.String getFilterId(int) 

    /**
     * Method getFilterId.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getFilterId(
    ) {
        // A zero-length array makes toArray allocate a String array of the list's size. Edits to
        // the result do not reach the list.
        final java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._filterIdList.toArray(array);
    } //-- java.lang.String[] getFilterId() 

    /**
     * Method getFilterIdCount.
     * 
     * @return the size of this collection
     */
    public int getFilterIdCount(
    ) {
        return this._filterIdList.size();
    } //-- int getFilterIdCount() 

    /**
     * Method getTimeSeriesSet.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.TimeSeriesSetComplexType at the given
     * index
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getTimeSeriesSet(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._timeSeriesSetList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds because every mutator accepts only TimeSeriesSetComplexType.
        return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
    } //-- nl.ixvodex.fews.castor.TimeSeriesSetComplexType getTimeSeriesSet(int) 

    /**
     * Method getTimeSeriesSet.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getTimeSeriesSet(
    ) {
        // Returns a new array on each call; the elements are shared with the list.
        final nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] array = new nl.ixvodex.fews.castor.TimeSeriesSetComplexType[0];
        return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType[]) this._timeSeriesSetList.toArray(array);
    } //-- nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getTimeSeriesSet() 

    /**
     * Method getTimeSeriesSetCount.
     * 
     * @return the size of this collection
     */
    public int getTimeSeriesSetCount(
    ) {
        return this._timeSeriesSetList.size();
    } //-- int getTimeSeriesSetCount() 

    /**
     * Method getTimeSeriesSets.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ZLayersTimeSeriesSetsComplexType at
     * the given index
     */
    public nl.ixvodex.fews.castor.ZLayersTimeSeriesSetsComplexType getTimeSeriesSets(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._timeSeriesSetsList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds because every mutator accepts only ZLayersTimeSeriesSetsComplexType.
        return (nl.ixvodex.fews.castor.ZLayersTimeSeriesSetsComplexType) _timeSeriesSetsList.get(index);
    } //-- nl.ixvodex.fews.castor.ZLayersTimeSeriesSetsComplexType getTimeSeriesSets(int) 

    /**
     * Method getTimeSeriesSets.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ZLayersTimeSeriesSetsComplexType[] getTimeSeriesSets(
    ) {
        // Returns a new array on each call; the elements are shared with the list.
        final nl.ixvodex.fews.castor.ZLayersTimeSeriesSetsComplexType[] array = new nl.ixvodex.fews.castor.ZLayersTimeSeriesSetsComplexType[0];
        return (nl.ixvodex.fews.castor.ZLayersTimeSeriesSetsComplexType[]) this._timeSeriesSetsList.toArray(array);
    } //-- nl.ixvodex.fews.castor.ZLayersTimeSeriesSetsComplexType[] getTimeSeriesSets() 

    /**
     * Method getTimeSeriesSetsCount.
     * 
     * @return the size of this collection
     */
    public int getTimeSeriesSetsCount(
    ) {
        return this._timeSeriesSetsList.size();
    } //-- int getTimeSeriesSetsCount() 

    /**
     * 
     * 
     * @return boolean
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException becomes false; runtime exceptions from validation still
            // propagate.
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException when
     * objects within the graph are not valid.
     * @throws org.exolab.castor.xml.ValidationException when this
     * object is an invalid document.
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // ValidationException is declared because Castor can validate the object graph while
        // marshalling.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.MarshalException when
     * objects within the graph are not valid.
     * @throws org.exolab.castor.xml.ValidationException when this
     * object is an invalid document.
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeFilterId.
     * 
     * @param vFilterId
     * @return true if the object was removed from the collection.
     */
    public boolean removeFilterId(
            final java.lang.String vFilterId) {
        // String.equals compares by value, so any equal id is removed, not only the same instance.
        // Only the first match goes.
        final boolean removed = _filterIdList.remove(vFilterId);
        return removed;
    } //-- boolean removeFilterId(java.lang.String) 

    /**
     * Method removeTimeSeriesSet.
     * 
     * @param vTimeSeriesSet
     * @return true if the object was removed from the collection.
     */
    public boolean removeTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet) {
        // Matches with equals and removes only the first match. Returns false when nothing
        // matches.
        final boolean removed = _timeSeriesSetList.remove(vTimeSeriesSet);
        return removed;
    } //-- boolean removeTimeSeriesSet(nl.ixvodex.fews.castor.TimeSeriesSetComplexType) 

    /**
     * Method removeTimeSeriesSets.
     * 
     * @param vTimeSeriesSets
     * @return true if the object was removed from the collection.
     */
    public boolean removeTimeSeriesSets(
            final nl.ixvodex.fews.castor.ZLayersTimeSeriesSetsComplexType vTimeSeriesSets) {
        // Matches with equals and removes only the first match. Returns false when nothing
        // matches.
        final boolean removed = _timeSeriesSetsList.remove(vTimeSeriesSets);
        return removed;
    } //-- boolean removeTimeSeriesSets(nl.ixvodex.fews.castor.ZLayersTimeSeriesSetsComplexType) 

    /**
     * Sets the value of field 'annotationLocationSetId'.
     * 
     * @param annotationLocationSetId the value of field
     * 'annotationLocationSetId'.
     */
    public void setAnnotationLocationSetId(
            final java.lang.String annotationLocationSetId) {
        this._annotationLocationSetId = annotationLocationSetId;
    } //-- void setAnnotationLocationSetId(java.lang.String) 

    /**
     * 
     * 
     * @param index
     * @param vFilterId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setFilterId(
            final int index,
            final java.lang.String vFilterId)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._filterIdList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place; the list size does not change.
        this._filterIdList.set(index, vFilterId);
    } //-- void setFilterId(int, java.lang.String) 

    /**
     * 
     * 
     * @param vFilterIdArray
     */
    public void setFilterId(
            final java.lang.String[] vFilterIdArray) {
        //-- copy array
        _filterIdList.clear();

        // The list is cleared first, so a null array throws NullPointerException after the old ids
        // are gone. An empty array leaves the list empty.
        for (int i = 0; i < vFilterIdArray.length; i++) {
                this._filterIdList.add(vFilterIdArray[i]);
        }
    } //-- void setFilterId(java.lang.String[]) 

    /**
     * 
     * 
     * @param index
     * @param vTimeSeriesSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTimeSeriesSet(
            final int index,
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._timeSeriesSetList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place; the list size does not change.
        this._timeSeriesSetList.set(index, vTimeSeriesSet);
    } //-- void setTimeSeriesSet(int, nl.ixvodex.fews.castor.TimeSeriesSetComplexType) 

    /**
     * 
     * 
     * @param vTimeSeriesSetArray
     */
    public void setTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] vTimeSeriesSetArray) {
        //-- copy array
        _timeSeriesSetList.clear();

        // The list is cleared first, so a null array throws NullPointerException after the old
        // sets are gone. The array itself is not kept.
        for (int i = 0; i < vTimeSeriesSetArray.length; i++) {
                this._timeSeriesSetList.add(vTimeSeriesSetArray[i]);
        }
    } //-- void setTimeSeriesSet(nl.ixvodex.fews.castor.TimeSeriesSetComplexType[]) 

    /**
     * 
     * 
     * @param index
     * @param vTimeSeriesSets
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTimeSeriesSets(
            final int index,
            final nl.ixvodex.fews.castor.ZLayersTimeSeriesSetsComplexType vTimeSeriesSets)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._timeSeriesSetsList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place; the list size does not change.
        this._timeSeriesSetsList.set(index, vTimeSeriesSets);
    } //-- void setTimeSeriesSets(int, nl.ixvodex.fews.castor.ZLayersTimeSeriesSetsComplexType) 

    /**
     * 
     * 
     * @param vTimeSeriesSetsArray
     */
    public void setTimeSeriesSets(
            final nl.ixvodex.fews.castor.ZLayersTimeSeriesSetsComplexType[] vTimeSeriesSetsArray) {
        //-- copy array
        _timeSeriesSetsList.clear();

        // The list is cleared first, so a null array throws NullPointerException after the old
        // entries are gone. The array itself is not kept.
        for (int i = 0; i < vTimeSeriesSetsArray.length; i++) {
                this._timeSeriesSetsList.add(vTimeSeriesSetsArray[i]);
        }
    } //-- void setTimeSeriesSets(nl.ixvodex.fews.castor.ZLayersTimeSeriesSetsComplexType[]) 

    /**
     * Method unmarshalTimeSeriesExportRunComplexTypeChoice.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TimeSeriesExportRunComplexTypeChoice
     */
    public static nl.ixvodex.fews.castor.TimeSeriesExportRunComplexTypeChoice unmarshalTimeSeriesExportRunComplexTypeChoice(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds the object through its descriptor for this class; the cast holds because
        // that class is the target.
        return (nl.ixvodex.fews.castor.TimeSeriesExportRunComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeSeriesExportRunComplexTypeChoice.class, reader);
    } //-- nl.ixvodex.fews.castor.TimeSeriesExportRunComplexTypeChoice unmarshalTimeSeriesExportRunComplexTypeChoice(java.io.Reader) 

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator per call checks this object and its list elements against their
        // descriptors.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
