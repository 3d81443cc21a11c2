package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class TimeSeriesExportRunComplexType.
 * 
 */
public class TimeSeriesExportRunComplexType implements java.io.Serializable {
    private java.util.ArrayList _timeSeriesSetList = new java.util.ArrayList();



      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexType _general;

    /**
     * Stays null until setProperties is called; nothing here supplies a default.
     */
    private nl.ixvodex.fews.castor.PropertiesComplexType _properties;

    /**
     * Stays null until setMetadata is called. When set, its descriptor requires a metadataGroup.
     */
    private nl.ixvodex.fews.castor.TimeSeriesExportMetadataComplexType _metadata;

    private java.util.ArrayList _exportAttributeList;

    private java.util.ArrayList _exportLocationAttributeAsNetCDFVariableList;

    /**
     * A primitive boolean cannot be null, so _has_exportArchiveMetadata records whether a value
     * was ever given. Until then this holds false.
     */
    private boolean _exportArchiveMetadata;

    /**
     * keeps track of state for field: _exportArchiveMetadata
     */
    private boolean _has_exportArchiveMetadata;

    /**
     * Holds the timeSeriesSet, timeSeriesSets, filterId and annotationLocationSetId content. It
     * stays null until set.
     */
    private nl.ixvodex.fews.castor.TimeSeriesExportRunComplexTypeChoice _timeSeriesExportRunComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesExportRunComplexType() {
        super();
        // Both lists exist from construction, so their counts start at zero and accessors never
        // meet a null list.
        this._exportAttributeList = new ArrayList();
        this._exportLocationAttributeAsNetCDFVariableList = new ArrayList();
    } //-- nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vExportAttribute
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addExportAttribute(
            final nl.ixvodex.fews.castor.ExportAttributeType vExportAttribute)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. This overload cannot raise the declared IndexOutOfBoundsException,
        // and a null argument is stored as an element.
        this._exportAttributeList.add(vExportAttribute);
    } //-- void addExportAttribute(nl.ixvodex.fews.castor.ExportAttributeType) 

    /**
     * 
     * 
     * @param index
     * @param vExportAttribute
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addExportAttribute(
            final int index,
            final nl.ixvodex.fews.castor.ExportAttributeType vExportAttribute)
    throws java.lang.IndexOutOfBoundsException {
        // Index may equal the size, which appends. ArrayList throws for index below 0 or above the
        // size and shifts later elements right.
        this._exportAttributeList.add(index, vExportAttribute);
    } //-- void addExportAttribute(int, nl.ixvodex.fews.castor.ExportAttributeType) 

    /**
     * 
     * 
     * @param vExportLocationAttributeAsNetCDFVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addExportLocationAttributeAsNetCDFVariable(
            final nl.ixvodex.fews.castor.ExportLocationAttributeAsNetCDFVariableComplexType vExportLocationAttributeAsNetCDFVariable)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. A null argument is stored, not rejected.
        this._exportLocationAttributeAsNetCDFVariableList.add(vExportLocationAttributeAsNetCDFVariable);
    } //-- void addExportLocationAttributeAsNetCDFVariable(nl.ixvodex.fews.castor.ExportLocationAttributeAsNetCDFVariableComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vExportLocationAttributeAsNetCDFVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addExportLocationAttributeAsNetCDFVariable(
            final int index,
            final nl.ixvodex.fews.castor.ExportLocationAttributeAsNetCDFVariableComplexType vExportLocationAttributeAsNetCDFVariable)
    throws java.lang.IndexOutOfBoundsException {
        // Same index rule as addExportAttribute(int, ...): 0 up to the current size, where the
        // size appends.
        this._exportLocationAttributeAsNetCDFVariableList.add(index, vExportLocationAttributeAsNetCDFVariable);
    } //-- void addExportLocationAttributeAsNetCDFVariable(int, nl.ixvodex.fews.castor.ExportLocationAttributeAsNetCDFVariableComplexType) 

    /**
     * Method clearExportAttribute.
     */
    public void clearExportAttribute(
    ) {
        this._exportAttributeList.clear();
    } //-- void clearExportAttribute() 

    /**
     * Method clearExportLocationAttributeAsNetCDFVariable.
     */
    public void clearExportLocationAttributeAsNetCDFVariable(
    ) {
        this._exportLocationAttributeAsNetCDFVariableList.clear();
    } //-- void clearExportLocationAttributeAsNetCDFVariable() 

    /**
     * Method deleteExportArchiveMetadata.
     */
    public void deleteExportArchiveMetadata(
    ) {
        // Clears only the presence flag. _exportArchiveMetadata keeps its last value, so
        // getExportArchiveMetadata still returns it afterwards.
        this._has_exportArchiveMetadata= false;
    } //-- void deleteExportArchiveMetadata() 

    /**
     * Method enumerateExportAttribute.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateExportAttribute(
    ) {
        // Walks the live list. Changing the list during enumeration can make the iterator throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._exportAttributeList.iterator());
    } //-- java.util.Enumeration enumerateExportAttribute() 

    /**
     * Method enumerateExportLocationAttributeAsNetCDFVariable.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateExportLocationAttributeAsNetCDFVariable(
    ) {
        return new org.exolab.castor.util.IteratorEnumeration(this._exportLocationAttributeAsNetCDFVariableList.iterator());
    } //-- java.util.Enumeration enumerateExportLocationAttributeAsNetCDFVariable() 

    /**
     * Returns the value of field 'exportArchiveMetadata'.
     * 
     * @return the value of field 'ExportArchiveMetadata'.
     */
    public boolean getExportArchiveMetadata(
    ) {
        // Returns false both when never set and when set to false. Call hasExportArchiveMetadata
        // to tell these apart.
        return this._exportArchiveMetadata;
    } //-- boolean getExportArchiveMetadata() 

    /**
     * Method getExportAttribute.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ExportAttributeType at the given
     * index
     */
    public nl.ixvodex.fews.castor.ExportAttributeType getExportAttribute(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._exportAttributeList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds because every mutator accepts only ExportAttributeType.
        return (nl.ixvodex.fews.castor.ExportAttributeType) _exportAttributeList.get(index);
    } //-- nl.ixvodex.fews.castor.ExportAttributeType getExportAttribute(int) 

    /**
     * Method getExportAttribute.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ExportAttributeType[] getExportAttribute(
    ) {
        // A zero-length array makes toArray allocate a new array of the right size. The result is
        // detached from the list, but the elements are shared.
        final nl.ixvodex.fews.castor.ExportAttributeType[] array = new nl.ixvodex.fews.castor.ExportAttributeType[0];
        return (nl.ixvodex.fews.castor.ExportAttributeType[]) this._exportAttributeList.toArray(array);
    } //-- nl.ixvodex.fews.castor.ExportAttributeType[] getExportAttribute() 

    /**
     * Method getExportAttributeCount.
     * 
     * @return the size of this collection
     */
    public int getExportAttributeCount(
    ) {
        return this._exportAttributeList.size();
    } //-- int getExportAttributeCount() 

    /**
     * Method getExportLocationAttributeAsNetCDFVariable.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ExportLocationAttributeAsNetCDFVariableComplexType
     * at the given index
     */
    public nl.ixvodex.fews.castor.ExportLocationAttributeAsNetCDFVariableComplexType getExportLocationAttributeAsNetCDFVariable(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._exportLocationAttributeAsNetCDFVariableList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds because every mutator accepts only
        // ExportLocationAttributeAsNetCDFVariableComplexType.
        return (nl.ixvodex.fews.castor.ExportLocationAttributeAsNetCDFVariableComplexType) _exportLocationAttributeAsNetCDFVariableList.get(index);
    } //-- nl.ixvodex.fews.castor.ExportLocationAttributeAsNetCDFVariableComplexType getExportLocationAttributeAsNetCDFVariable(int) 

    /**
     * Method getExportLocationAttributeAsNetCDFVariable.Returns
     * the contents of the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ExportLocationAttributeAsNetCDFVariableComplexType[] getExportLocationAttributeAsNetCDFVariable(
    ) {
        // Returns a new array each call; edits to it do not reach the list.
        final nl.ixvodex.fews.castor.ExportLocationAttributeAsNetCDFVariableComplexType[] array = new nl.ixvodex.fews.castor.ExportLocationAttributeAsNetCDFVariableComplexType[0];
        return (nl.ixvodex.fews.castor.ExportLocationAttributeAsNetCDFVariableComplexType[]) this._exportLocationAttributeAsNetCDFVariableList.toArray(array);
    } //-- nl.ixvodex.fews.castor.ExportLocationAttributeAsNetCDFVariableComplexType[] getExportLocationAttributeAsNetCDFVariable() 

    /**
     * Method getExportLocationAttributeAsNetCDFVariableCount.
     * 
     * @return the size of this collection
     */
    public int getExportLocationAttributeAsNetCDFVariableCount(
    ) {
        return this._exportLocationAttributeAsNetCDFVariableList.size();
    } //-- int getExportLocationAttributeAsNetCDFVariableCount() 

    /**
     * Returns the value of field 'general'.
     * 
     * @return the value of field 'General'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexType getGeneral(
    ) {
        // Null until setGeneral is called.
        return this._general;
    } //-- nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexType getGeneral() 

    /**
     * Returns the value of field 'metadata'.
     * 
     * @return the value of field 'Metadata'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesExportMetadataComplexType getMetadata(
    ) {
        return this._metadata;
    } //-- nl.ixvodex.fews.castor.TimeSeriesExportMetadataComplexType getMetadata() 

    /**
     * Returns the value of field 'properties'.
     * 
     * @return the value of field 'Properties'.
     */
    public nl.ixvodex.fews.castor.PropertiesComplexType getProperties(
    ) {
        return this._properties;
    } //-- nl.ixvodex.fews.castor.PropertiesComplexType getProperties() 

    /**
     * Returns the value of field
     * 'timeSeriesExportRunComplexTypeChoice'.
     * 
     * @return the value of field
     * 'TimeSeriesExportRunComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesExportRunComplexTypeChoice getTimeSeriesExportRunComplexTypeChoice(
    ) {
        return this._timeSeriesExportRunComplexTypeChoice;
    } //-- nl.ixvodex.fews.castor.TimeSeriesExportRunComplexTypeChoice getTimeSeriesExportRunComplexTypeChoice() 

    /**
     * Method hasExportArchiveMetadata.
     * 
     * @return true if the field exportArchiveMetadata has been set
     */
    public boolean hasExportArchiveMetadata(
    ) {
        return this._has_exportArchiveMetadata;
    } //-- boolean hasExportArchiveMetadata() 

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
     * Method removeExportAttribute.
     * 
     * @param vExportAttribute
     * @return true if the object was removed from the collection.
     */
    public boolean removeExportAttribute(
            final nl.ixvodex.fews.castor.ExportAttributeType vExportAttribute) {
        // Matches with equals and removes only the first match. Returns false when nothing
        // matches.
        final boolean removed = _exportAttributeList.remove(vExportAttribute);
        return removed;
    } //-- boolean removeExportAttribute(nl.ixvodex.fews.castor.ExportAttributeType) 

    /**
     * Method removeExportLocationAttributeAsNetCDFVariable.
     * 
     * @param vExportLocationAttributeAsNetCDFVariable
     * @return true if the object was removed from the collection.
     */
    public boolean removeExportLocationAttributeAsNetCDFVariable(
            final nl.ixvodex.fews.castor.ExportLocationAttributeAsNetCDFVariableComplexType vExportLocationAttributeAsNetCDFVariable) {
        // Matches with equals and removes only the first match. Returns false when nothing
        // matches.
        final boolean removed = _exportLocationAttributeAsNetCDFVariableList.remove(vExportLocationAttributeAsNetCDFVariable);
        return removed;
    } //-- boolean removeExportLocationAttributeAsNetCDFVariable(nl.ixvodex.fews.castor.ExportLocationAttributeAsNetCDFVariableComplexType) 

    /**
     * Sets the value of field 'exportArchiveMetadata'.
     * 
     * @param exportArchiveMetadata the value of field
     * 'exportArchiveMetadata'.
     */
    public void setExportArchiveMetadata(
            final boolean exportArchiveMetadata) {
        // Both assignments are needed. Without the flag, an explicit false could not be told from
        // a value that was never set.
        this._exportArchiveMetadata = exportArchiveMetadata;
        this._has_exportArchiveMetadata = true;
    } //-- void setExportArchiveMetadata(boolean) 

    /**
     * 
     * 
     * @param index
     * @param vExportAttribute
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setExportAttribute(
            final int index,
            final nl.ixvodex.fews.castor.ExportAttributeType vExportAttribute)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._exportAttributeList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place; the list size does not change.
        this._exportAttributeList.set(index, vExportAttribute);
    } //-- void setExportAttribute(int, nl.ixvodex.fews.castor.ExportAttributeType) 

    /**
     * 
     * 
     * @param vExportAttributeArray
     */
    public void setExportAttribute(
            final nl.ixvodex.fews.castor.ExportAttributeType[] vExportAttributeArray) {
        //-- copy array
        _exportAttributeList.clear();

        // The list is cleared first, so a null array throws NullPointerException after the old
        // attributes are gone. The array itself is not kept.
        for (int i = 0; i < vExportAttributeArray.length; i++) {
                this._exportAttributeList.add(vExportAttributeArray[i]);
        }
    } //-- void setExportAttribute(nl.ixvodex.fews.castor.ExportAttributeType[]) 

    /**
     * 
     * 
     * @param index
     * @param vExportLocationAttributeAsNetCDFVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setExportLocationAttributeAsNetCDFVariable(
            final int index,
            final nl.ixvodex.fews.castor.ExportLocationAttributeAsNetCDFVariableComplexType vExportLocationAttributeAsNetCDFVariable)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._exportLocationAttributeAsNetCDFVariableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place; the list size does not change.
        this._exportLocationAttributeAsNetCDFVariableList.set(index, vExportLocationAttributeAsNetCDFVariable);
    } //-- void setExportLocationAttributeAsNetCDFVariable(int, nl.ixvodex.fews.castor.ExportLocationAttributeAsNetCDFVariableComplexType) 

    /**
     * 
     * 
     * @param vExportLocationAttributeAsNetCDFVariableArray
     */
    public void setExportLocationAttributeAsNetCDFVariable(
            final nl.ixvodex.fews.castor.ExportLocationAttributeAsNetCDFVariableComplexType[] vExportLocationAttributeAsNetCDFVariableArray) {
        //-- copy array
        _exportLocationAttributeAsNetCDFVariableList.clear();

        // The list is cleared first, so a null array throws NullPointerException after the old
        // entries are gone. Null elements in the array are copied as they are.
        for (int i = 0; i < vExportLocationAttributeAsNetCDFVariableArray.length; i++) {
                this._exportLocationAttributeAsNetCDFVariableList.add(vExportLocationAttributeAsNetCDFVariableArray[i]);
        }
    } //-- void setExportLocationAttributeAsNetCDFVariable(nl.ixvodex.fews.castor.ExportLocationAttributeAsNetCDFVariableComplexType[]) 

    /**
     * Sets the value of field 'general'.
     * 
     * @param general the value of field 'general'.
     */
    public void setGeneral(
            final nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexType general) {
        this._general = general;
    } //-- void setGeneral(nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexType) 

    /**
     * Sets the value of field 'metadata'.
     * 
     * @param metadata the value of field 'metadata'.
     */
    public void setMetadata(
            final nl.ixvodex.fews.castor.TimeSeriesExportMetadataComplexType metadata) {
        this._metadata = metadata;
    } //-- void setMetadata(nl.ixvodex.fews.castor.TimeSeriesExportMetadataComplexType) 

    /**
     * Sets the value of field 'properties'.
     * 
     * @param properties the value of field 'properties'.
     */
    public void setProperties(
            final nl.ixvodex.fews.castor.PropertiesComplexType properties) {
        this._properties = properties;
    } //-- void setProperties(nl.ixvodex.fews.castor.PropertiesComplexType) 

    /**
     * Sets the value of field 'timeSeriesExportRunComplexTypeChoice'.
     * 
     * @param timeSeriesExportRunComplexTypeChoice the value of
     * field 'timeSeriesExportRunComplexTypeChoice'.
     */
    public void setTimeSeriesExportRunComplexTypeChoice(
            final nl.ixvodex.fews.castor.TimeSeriesExportRunComplexTypeChoice timeSeriesExportRunComplexTypeChoice) {
        this._timeSeriesExportRunComplexTypeChoice = timeSeriesExportRunComplexTypeChoice;
    } //-- void setTimeSeriesExportRunComplexTypeChoice(nl.ixvodex.fews.castor.TimeSeriesExportRunComplexTypeChoice) 

    /**
     * Method unmarshalTimeSeriesExportRunComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType
     */
    public static nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType unmarshalTimeSeriesExportRunComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds the object through its descriptor for this class; the cast holds because
        // that class is the target.
        return (nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType unmarshalTimeSeriesExportRunComplexType(java.io.Reader) 

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator per call checks this object and its children against their descriptors.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate()


    public TimeSeriesSetComplexType getTimeSeriesSet(final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        // the descriptor reads the sets of a file into the choice
        if (_timeSeriesSetList.isEmpty() && _timeSeriesExportRunComplexTypeChoice != null) return getTimeSeriesSet()[index];

        if ((index < 0) || (index > _timeSeriesSetList.size()))
        {
            throw new IndexOutOfBoundsException();
        }

        return (TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
    }


    public TimeSeriesSetComplexType[] getTimeSeriesSet()
    {
        // the descriptor reads the sets of a file into the choice
        if (_timeSeriesSetList.isEmpty() && _timeSeriesExportRunComplexTypeChoice != null) return _timeSeriesExportRunComplexTypeChoice.getTimeSeriesSet();
        final int size = _timeSeriesSetList.size();
        // Snapshot array: later adds or removes on this object do not show up in it.
        final TimeSeriesSetComplexType[] mArray = new TimeSeriesSetComplexType[size];

        for (int index = 0; index < size; index++)
        {
            mArray[index] = (TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
        }

        return mArray;
    }

}
