package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class VerificationAnalysisDataTabComplexType.
 */
public class VerificationAnalysisDataTabComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _name;

    private java.lang.String _filterAttributeId;

    /**
     * Each list keeps its elements in document order. The descriptor reads a list through its
     * array getter and fills it through the single-element adder.
     */
    private java.util.ArrayList _selectionFilterList;

    private java.util.ArrayList _locationValuePropertyCountColumnList;

    private java.util.ArrayList _locationValuePropertyMaxColumnList;

    /**
     * This list must hold at least one element to pass validate(), because the descriptor sets
     * minOccurs 1 for it.
     */
    private java.util.ArrayList _VADColumnChoiceList;

    private TimeSeriesSetComplexType _timeSeriesSet;

    private ConnectedTimeSeriesComplexType _connectedTimeSeries;

    /**
     * This list has the same element type as _timeSeriesSet but is separate and optional, so
     * filling one never affects the other.
     */
    private java.util.ArrayList _plotTimeSeriesSetList;


      //----------------/
     //- Constructors -/
    //----------------/

    public VerificationAnalysisDataTabComplexType() {
        // Every list is created here and never reassigned, so the collection methods never meet a
        // null list. The single fields stay null until set, and validate() rejects an instance
        // whose name or timeSeriesSet is still missing, since the descriptor marks both as
        // required.
        super();
        _selectionFilterList = new ArrayList();
        _locationValuePropertyCountColumnList = new ArrayList();
        _locationValuePropertyMaxColumnList = new ArrayList();
        _VADColumnChoiceList = new ArrayList();
        _plotTimeSeriesSetList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLocationValuePropertyCountColumn(final ValuePropertyCountColumnComplexType vValuePropertyCountColumnComplexType)
        throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. A null argument is stored as an element, since ArrayList permits
        // nulls.
        _locationValuePropertyCountColumnList.add(vValuePropertyCountColumnComplexType);
    }

    /**
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLocationValuePropertyCountColumn(final int index, final ValuePropertyCountColumnComplexType vValuePropertyCountColumnComplexType)
        throws java.lang.IndexOutOfBoundsException {
        // ArrayList.add(index, e) accepts 0 through size, where size appends, and shifts later
        // elements up by one. For example, index 1 in a list of 3 moves the old elements 1 and 2
        // to positions 2 and 3.
        _locationValuePropertyCountColumnList.add(index, vValuePropertyCountColumnComplexType);
    }

    /**
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLocationValuePropertyMaxColumn(final ValuePropertyMaxColumnComplexType vValuePropertyMaxColumnComplexType)
        throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, and a null argument is kept as an element.
        _locationValuePropertyMaxColumnList.add(vValuePropertyMaxColumnComplexType);
    }

    /**
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLocationValuePropertyMaxColumn(final int index, final ValuePropertyMaxColumnComplexType vValuePropertyMaxColumnComplexType)
        throws java.lang.IndexOutOfBoundsException {
        // Same index rule as addLocationValuePropertyCountColumn(int, ...): an index equal to the
        // size appends.
        _locationValuePropertyMaxColumnList.add(index, vValuePropertyMaxColumnComplexType);
    }

    /**
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPlotTimeSeriesSet(final TimeSeriesSetComplexType vTimeSeriesSetComplexType)
        throws java.lang.IndexOutOfBoundsException {
        // Appends to the plot list only and leaves _timeSeriesSet untouched.
        _plotTimeSeriesSetList.add(vTimeSeriesSetComplexType);
    }

    /**
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPlotTimeSeriesSet(final int index, final TimeSeriesSetComplexType vTimeSeriesSetComplexType)
        throws java.lang.IndexOutOfBoundsException {
        // Same index rule as the other indexed adders: an index equal to the size appends.
        _plotTimeSeriesSetList.add(index, vTimeSeriesSetComplexType);
    }

    /**
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSelectionFilter(final SelectionFilterComplexType vSelectionFilterComplexType)
        throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, and a null argument is kept as an element.
        _selectionFilterList.add(vSelectionFilterComplexType);
    }

    /**
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSelectionFilter(final int index, final SelectionFilterComplexType vSelectionFilterComplexType)
        throws java.lang.IndexOutOfBoundsException {
        // Same index rule as the other indexed adders: an index equal to the size appends.
        _selectionFilterList.add(index, vSelectionFilterComplexType);
    }

    /**
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addVADColumnChoice(final VADColumnChoice vVADColumnChoice)
        throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. The descriptor needs at least one column choice for validation to
        // pass.
        _VADColumnChoiceList.add(vVADColumnChoice);
    }

    /**
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addVADColumnChoice(final int index, final VADColumnChoice vVADColumnChoice)
        throws java.lang.IndexOutOfBoundsException {
        // Same index rule as the other indexed adders: an index equal to the size appends.
        _VADColumnChoiceList.add(index, vVADColumnChoice);
    }

    /**
     * Method clearLocationValuePropertyCountColumn.
     */
    public void clearLocationValuePropertyCountColumn() {
        // Keeps the same list object and empties it, so an enumeration still in use over it may
        // fail with ConcurrentModificationException.
        _locationValuePropertyCountColumnList.clear();
    }

    /**
     * Method clearLocationValuePropertyMaxColumn.
     */
    public void clearLocationValuePropertyMaxColumn() {
        _locationValuePropertyMaxColumnList.clear();
    }

    /**
     * Method clearPlotTimeSeriesSet.
     */
    public void clearPlotTimeSeriesSet() {
        // Empties only the plot list; _timeSeriesSet is not affected.
        _plotTimeSeriesSetList.clear();
    }

    /**
     * Method clearSelectionFilter.
     */
    public void clearSelectionFilter() {
        _selectionFilterList.clear();
    }

    /**
     * Method clearVADColumnChoice.
     */
    public void clearVADColumnChoice() {
        // After this call validate() fails until a column choice is added again, because at least
        // one is required.
        _VADColumnChoiceList.clear();
    }

    /**
     * Method enumerateLocationValuePropertyCountColumn.
     * 
     * @return an Enumeration over all ValuePropertyCountColumnComplexType
     * elements
     */
    public java.util.Enumeration enumerateLocationValuePropertyCountColumn() {
        // Wraps the live list's iterator, not a copy. Changing the list before the enumeration is
        // finished may make it throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_locationValuePropertyCountColumnList.iterator());
    }

    /**
     * Method enumerateLocationValuePropertyMaxColumn.
     * 
     * @return an Enumeration over all ValuePropertyMaxColumnComplexType
     * elements
     */
    public java.util.Enumeration enumerateLocationValuePropertyMaxColumn() {
        // This is a live view of the list, with the same rule as
        // enumerateLocationValuePropertyCountColumn.
        return new org.exolab.castor.util.IteratorEnumeration(_locationValuePropertyMaxColumnList.iterator());
    }

    /**
     * Method enumeratePlotTimeSeriesSet.
     * 
     * @return an Enumeration over all TimeSeriesSetComplexType
     * elements
     */
    public java.util.Enumeration enumeratePlotTimeSeriesSet() {
        // This is a live view of the list, with the same rule as
        // enumerateLocationValuePropertyCountColumn.
        return new org.exolab.castor.util.IteratorEnumeration(_plotTimeSeriesSetList.iterator());
    }

    /**
     * Method enumerateSelectionFilter.
     * 
     * @return an Enumeration over all SelectionFilterComplexType
     * elements
     */
    public java.util.Enumeration enumerateSelectionFilter() {
        // This is a live view of the list, with the same rule as
        // enumerateLocationValuePropertyCountColumn.
        return new org.exolab.castor.util.IteratorEnumeration(_selectionFilterList.iterator());
    }

    /**
     * Method enumerateVADColumnChoice.
     * 
     * @return an Enumeration over all VADColumnChoice elements
     */
    public java.util.Enumeration enumerateVADColumnChoice() {
        // This is a live view of the list, with the same rule as
        // enumerateLocationValuePropertyCountColumn.
        return new org.exolab.castor.util.IteratorEnumeration(_VADColumnChoiceList.iterator());
    }

    /**
     * Returns the value of field 'connectedTimeSeries'.
     * 
     * @return the value of field 'connectedTimeSeries'.
     */
    public ConnectedTimeSeriesComplexType getConnectedTimeSeries(
    ) {
        return this._connectedTimeSeries;
    }

    /**
     * Returns the value of field 'filterAttributeId'.
     * 
     * @return the value of field 'filterAttributeId'.
     */
    public java.lang.String getFilterAttributeId(
    ) {
        return this._filterAttributeId;
    }

    /**
     * Method getLocationValuePropertyCountColumn.
     * 
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the ValuePropertyCountColumnComplexType
     * at the given index
     */
    public ValuePropertyCountColumnComplexType getLocationValuePropertyCountColumn(final int index)
        throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _locationValuePropertyCountColumnList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The raw list only receives elements through the typed adders and setters, so the cast
        // holds. A stored null is returned as null.
        return (ValuePropertyCountColumnComplexType) _locationValuePropertyCountColumnList.get(index);
    }

    /**
     * Method getLocationValuePropertyCountColumn.Returns the
     * contents of the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public ValuePropertyCountColumnComplexType[] getLocationValuePropertyCountColumn() {
        // Returns a new array on each call. Changing the array leaves the list alone, but the
        // elements are the same objects, so edits to them show through. An empty list gives a
        // zero-length array, never null.
        final int size = _locationValuePropertyCountColumnList.size();
        final ValuePropertyCountColumnComplexType[] mArray = new ValuePropertyCountColumnComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ValuePropertyCountColumnComplexType) _locationValuePropertyCountColumnList.get(index);
        }
        return mArray;
    }

    /**
     * Method getLocationValuePropertyCountColumnCount.
     * 
     * @return the size of this collection
     */
    public int getLocationValuePropertyCountColumnCount() {
        return _locationValuePropertyCountColumnList.size();
    }

    /**
     * Method getLocationValuePropertyMaxColumn.
     * 
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the ValuePropertyMaxColumnComplexType
     * at the given index
     */
    public ValuePropertyMaxColumnComplexType getLocationValuePropertyMaxColumn(final int index)
        throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _locationValuePropertyMaxColumnList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (ValuePropertyMaxColumnComplexType) _locationValuePropertyMaxColumnList.get(index);
    }

    /**
     * Method getLocationValuePropertyMaxColumn.Returns the
     * contents of the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public ValuePropertyMaxColumnComplexType[] getLocationValuePropertyMaxColumn() {
        // Returns a new array on each call that shares its elements with the list; an empty list
        // gives a zero-length array.
        final int size = _locationValuePropertyMaxColumnList.size();
        final ValuePropertyMaxColumnComplexType[] mArray = new ValuePropertyMaxColumnComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ValuePropertyMaxColumnComplexType) _locationValuePropertyMaxColumnList.get(index);
        }
        return mArray;
    }

    /**
     * Method getLocationValuePropertyMaxColumnCount.
     * 
     * @return the size of this collection
     */
    public int getLocationValuePropertyMaxColumnCount() {
        return _locationValuePropertyMaxColumnList.size();
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Method getPlotTimeSeriesSet.
     * 
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the TimeSeriesSetComplexType at the
     * given index
     */
    public TimeSeriesSetComplexType getPlotTimeSeriesSet(final int index)
        throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _plotTimeSeriesSetList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (TimeSeriesSetComplexType) _plotTimeSeriesSetList.get(index);
    }

    /**
     * Method getPlotTimeSeriesSet.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public TimeSeriesSetComplexType[] getPlotTimeSeriesSet() {
        // Returns a new array on each call that shares its elements with the list; an empty list
        // gives a zero-length array.
        final int size = _plotTimeSeriesSetList.size();
        final TimeSeriesSetComplexType[] mArray = new TimeSeriesSetComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TimeSeriesSetComplexType) _plotTimeSeriesSetList.get(index);
        }
        return mArray;
    }

    /**
     * Method getPlotTimeSeriesSetCount.
     * 
     * @return the size of this collection
     */
    public int getPlotTimeSeriesSetCount() {
        return _plotTimeSeriesSetList.size();
    }

    /**
     * Method getSelectionFilter.
     * 
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the SelectionFilterComplexType at the
     * given index
     */
    public SelectionFilterComplexType getSelectionFilter(final int index)
        throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _selectionFilterList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (SelectionFilterComplexType) _selectionFilterList.get(index);
    }

    /**
     * Method getSelectionFilter.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public SelectionFilterComplexType[] getSelectionFilter() {
        // Returns a new array on each call that shares its elements with the list; an empty list
        // gives a zero-length array.
        final int size = _selectionFilterList.size();
        final SelectionFilterComplexType[] mArray = new SelectionFilterComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (SelectionFilterComplexType) _selectionFilterList.get(index);
        }
        return mArray;
    }

    /**
     * Method getSelectionFilterCount.
     * 
     * @return the size of this collection
     */
    public int getSelectionFilterCount() {
        return _selectionFilterList.size();
    }

    /**
     * Returns the value of field 'timeSeriesSet'.
     * 
     * @return the value of field 'timeSeriesSet'.
     */
    public TimeSeriesSetComplexType getTimeSeriesSet(
    ) {
        return this._timeSeriesSet;
    }

    /**
     * Method getVADColumnChoice.
     * 
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the VADColumnChoice at the given index
     */
    public VADColumnChoice getVADColumnChoice(final int index)
        throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _VADColumnChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (VADColumnChoice) _VADColumnChoiceList.get(index);
    }

    /**
     * Method getVADColumnChoice.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public VADColumnChoice[] getVADColumnChoice() {
        // Returns a new array on each call that shares its elements with the list; an empty list
        // gives a zero-length array.
        final int size = _VADColumnChoiceList.size();
        final VADColumnChoice[] mArray = new VADColumnChoice[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (VADColumnChoice) _VADColumnChoiceList.get(index);
        }
        return mArray;
    }

    /**
     * Method getVADColumnChoiceCount.
     * 
     * @return the size of this collection
     */
    public int getVADColumnChoiceCount() {
        return _VADColumnChoiceList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Only a ValidationException turns into false; any other exception thrown by validate()
        // still propagates to the caller.
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The element order written follows the order in which
        // VerificationAnalysisDataTabComplexTypeDescriptor adds its fields.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeLocationValuePropertyCountColumn.
     * 
     * @return true if the object was removed from the collection.
     */
    public boolean removeLocationValuePropertyCountColumn(final ValuePropertyCountColumnComplexType vValuePropertyCountColumnComplexType) {
        // ArrayList.remove(Object) matches by equals and removes only the first match. It returns
        // false and changes nothing when there is no match.
        return _locationValuePropertyCountColumnList.remove(vValuePropertyCountColumnComplexType);
    }

    /**
     * Method removeLocationValuePropertyMaxColumn.
     * 
     * @return true if the object was removed from the collection.
     */
    public boolean removeLocationValuePropertyMaxColumn(final ValuePropertyMaxColumnComplexType vValuePropertyMaxColumnComplexType) {
        return _locationValuePropertyMaxColumnList.remove(vValuePropertyMaxColumnComplexType);
    }

    /**
     * Method removePlotTimeSeriesSet.
     * 
     * @return true if the object was removed from the collection.
     */
    public boolean removePlotTimeSeriesSet(final TimeSeriesSetComplexType vTimeSeriesSetComplexType) {
        // Removes the first equal element from the plot list only, never from _timeSeriesSet.
        return _plotTimeSeriesSetList.remove(vTimeSeriesSetComplexType);
    }

    /**
     * Method removeSelectionFilter.
     * 
     * @return true if the object was removed from the collection.
     */
    public boolean removeSelectionFilter(final SelectionFilterComplexType vSelectionFilterComplexType) {
        return _selectionFilterList.remove(vSelectionFilterComplexType);
    }

    /**
     * Method removeVADColumnChoice.
     * 
     * @return true if the object was removed from the collection.
     */
    public boolean removeVADColumnChoice(final VADColumnChoice vVADColumnChoice) {
        // Removing the last column choice leaves an instance that validate() rejects.
        return _VADColumnChoiceList.remove(vVADColumnChoice);
    }

    /**
     * Sets the value of field 'connectedTimeSeries'.
     * 
     * @param connectedTimeSeries the value of field
     * 'connectedTimeSeries'.
     */
    public void setConnectedTimeSeries(final ConnectedTimeSeriesComplexType connectedTimeSeries) {
        // No check is made here. This element is optional, so null is accepted by validation.
        this._connectedTimeSeries = connectedTimeSeries;
    }

    /**
     * Sets the value of field 'filterAttributeId'.
     * 
     * @param filterAttributeId the value of field
     * 'filterAttributeId'.
     */
    public void setFilterAttributeId(final java.lang.String filterAttributeId) {
        // No check is made here; the descriptor's length rule of 1 to 64 characters is only
        // applied by validate().
        this._filterAttributeId = filterAttributeId;
    }

    /**
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setLocationValuePropertyCountColumn(final int index, final ValuePropertyCountColumnComplexType vValuePropertyCountColumnComplexType)
        throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _locationValuePropertyCountColumnList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // ArrayList.set replaces the element in place and never grows the list, so the element
        // count stays the same.
        _locationValuePropertyCountColumnList.set(index, vValuePropertyCountColumnComplexType);
    }

    /**
     * Replaces the whole list with the array's elements in order. The array itself is not kept, so
     * later changes to it do not reach this object, and null entries are copied as they are.
     */
    public void setLocationValuePropertyCountColumn(final ValuePropertyCountColumnComplexType[] vValuePropertyCountColumnComplexTypeArray) {
        //-- copy array
        _locationValuePropertyCountColumnList.clear();

        for (int i = 0; i < vValuePropertyCountColumnComplexTypeArray.length; i++) {
                this._locationValuePropertyCountColumnList.add(vValuePropertyCountColumnComplexTypeArray[i]);
        }
    }

    /**
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setLocationValuePropertyMaxColumn(final int index, final ValuePropertyMaxColumnComplexType vValuePropertyMaxColumnComplexType)
        throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _locationValuePropertyMaxColumnList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element in place, and the list size does not change.
        _locationValuePropertyMaxColumnList.set(index, vValuePropertyMaxColumnComplexType);
    }

    /**
     * Replaces the list's contents in array order and does not keep the array itself.
     */
    public void setLocationValuePropertyMaxColumn(final ValuePropertyMaxColumnComplexType[] vValuePropertyMaxColumnComplexTypeArray) {
        //-- copy array
        _locationValuePropertyMaxColumnList.clear();

        for (int i = 0; i < vValuePropertyMaxColumnComplexTypeArray.length; i++) {
                this._locationValuePropertyMaxColumnList.add(vValuePropertyMaxColumnComplexTypeArray[i]);
        }
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(final java.lang.String name) {
        // No check is made here; the descriptor's rule of at least one character is only applied
        // by validate().
        this._name = name;
    }

    /**
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setPlotTimeSeriesSet(final int index, final TimeSeriesSetComplexType vTimeSeriesSetComplexType)
        throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _plotTimeSeriesSetList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element in place, and the list size does not change.
        _plotTimeSeriesSetList.set(index, vTimeSeriesSetComplexType);
    }

    /**
     * Replaces the plot list's contents in array order; _timeSeriesSet is not touched.
     */
    public void setPlotTimeSeriesSet(final TimeSeriesSetComplexType[] vTimeSeriesSetComplexTypeArray) {
        //-- copy array
        _plotTimeSeriesSetList.clear();

        for (int i = 0; i < vTimeSeriesSetComplexTypeArray.length; i++) {
                this._plotTimeSeriesSetList.add(vTimeSeriesSetComplexTypeArray[i]);
        }
    }

    /**
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setSelectionFilter(final int index, final SelectionFilterComplexType vSelectionFilterComplexType)
        throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _selectionFilterList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element in place, and the list size does not change.
        _selectionFilterList.set(index, vSelectionFilterComplexType);
    }

    /**
     * Replaces the list's contents in array order and does not keep the array itself.
     */
    public void setSelectionFilter(final SelectionFilterComplexType[] vSelectionFilterComplexTypeArray) {
        //-- copy array
        _selectionFilterList.clear();

        for (int i = 0; i < vSelectionFilterComplexTypeArray.length; i++) {
                this._selectionFilterList.add(vSelectionFilterComplexTypeArray[i]);
        }
    }

    /**
     * Sets the value of field 'timeSeriesSet'.
     * 
     * @param timeSeriesSet the value of field 'timeSeriesSet'.
     */
    public void setTimeSeriesSet(final TimeSeriesSetComplexType timeSeriesSet) {
        // Null is accepted here, but validate() then fails because the descriptor marks this
        // element as required.
        this._timeSeriesSet = timeSeriesSet;
    }

    /**
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setVADColumnChoice(final int index, final VADColumnChoice vVADColumnChoice)
        throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _VADColumnChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _VADColumnChoiceList.set(index, vVADColumnChoice);
    }

    /**
     * An empty array leaves the list empty, which makes validate() fail because at least one
     * column choice is required.
     */
    public void setVADColumnChoice(final VADColumnChoice[] vVADColumnChoiceArray) {
        //-- copy array
        _VADColumnChoiceList.clear();

        for (int i = 0; i < vVADColumnChoiceArray.length; i++) {
                this._VADColumnChoiceList.add(vVADColumnChoiceArray[i]);
        }
    }

    /**
     * Method unmarshalVerificationAnalysisDataTabComplexType.
     * 
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * VerificationAnalysisDataTabComplexType
     */
    public static nl.ixvodex.fews.castor.VerificationAnalysisDataTabComplexType unmarshalVerificationAnalysisDataTabComplexType(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // This static factory builds a new instance from the reader. The cast is needed because
        // Castor's unmarshal returns Object.
        return (nl.ixvodex.fews.castor.VerificationAnalysisDataTabComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.VerificationAnalysisDataTabComplexType.class, reader);
    }

    /**
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator is created on each call, so no state is carried from one validation to
        // the next.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
