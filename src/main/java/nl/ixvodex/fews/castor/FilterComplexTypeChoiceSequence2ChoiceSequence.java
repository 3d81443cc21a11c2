package nl.ixvodex.fews.castor;

/**
 * Class FilterComplexTypeChoiceSequence2ChoiceSequence.
 *
 */
@SuppressWarnings("ALL")
public class FilterComplexTypeChoiceSequence2ChoiceSequence implements java.io.Serializable {


	//--------------------------------/
	//- Class/Member Variables -/
	//--------------------------------/

	/**
	 * Field _timeSeriesList.
	 */
	private java.util.ArrayList _timeSeriesList = new java.util.ArrayList();

	/**
	 * Field _relativeViewPeriod.
	 */
	private nl.ixvodex.fews.castor.RelativePeriodComplexType _relativeViewPeriod;

	/**
	 * Field _editable.
	 */
	private boolean _editable;

	/**
	 * keeps track of state for field: _editable
	 */
	private boolean _has_editable;

	/**
	 * Field _locationRelationIdList.
	 */
	private java.util.ArrayList _locationRelationIdList = new java.util.ArrayList();

	/**
	 * Field _visibilityControllingFlagSourceColumnId.
	 */
	private java.lang.String _visibilityControllingFlagSourceColumnId;

	/**
	 * Field _onlyReliableFlagSourceColumnId.
	 */
	private java.lang.String _onlyReliableFlagSourceColumnId;


	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * 
	 * 
	 * @param vLocationRelationId
	 */
	public void addLocationRelationId(final java.lang.String vLocationRelationId) throws java.lang.IndexOutOfBoundsException {
		// Null and duplicate ids are accepted here. Length and count rules are checked only by
		// validate() or when marshalling with validation.
		this._locationRelationIdList.add(vLocationRelationId);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vLocationRelationId
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addLocationRelationId(final int index, final java.lang.String vLocationRelationId) throws java.lang.IndexOutOfBoundsException {
		// The index may equal the current size, which appends. Any larger or negative index
		// throws.
		this._locationRelationIdList.add(index, vLocationRelationId);
	}

	/**
	 * 
	 * 
	 * @param vTimeSeries
	 */
	public void addTimeSeries(final nl.ixvodex.fews.castor.TimeSeriesFilterComplexType vTimeSeries) throws java.lang.IndexOutOfBoundsException {
		// The list keeps insertion order, and that order is the order in which timeSeries elements
		// are written.
		this._timeSeriesList.add(vTimeSeries);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vTimeSeries
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addTimeSeries(final int index, final nl.ixvodex.fews.castor.TimeSeriesFilterComplexType vTimeSeries) throws java.lang.IndexOutOfBoundsException {
		// The index may equal the current size, which appends. Any larger or negative index
		// throws.
		this._timeSeriesList.add(index, vTimeSeries);
	}

	/**
	 * Method clearLocationRelationId.
	 */
	public void clearLocationRelationId() {
		this._locationRelationIdList.clear();
	}

	/**
	 * Method clearTimeSeries.
	 */
	public void clearTimeSeries() {
		this._timeSeriesList.clear();
	}

	/**
	 * Marks field 'editable' as not set.
	 */
	public void deleteEditable() {
		// Only the flag is reset. _editable keeps its last value, so getEditable can still return
		// true after this call. Check hasEditable first.
		this._has_editable= false;
	}

	/**
	 * Method enumerateLocationRelationId.
	 * @return an Enumeration over all java.lang.String elements
	 */
	public java.util.Enumeration enumerateLocationRelationId() {
		// The enumeration reads the live list. Adding or removing ids while enumerating makes the
		// next access throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(this._locationRelationIdList.iterator());
	}

	/**
	 * Method enumerateTimeSeries.
	 * @return an Enumeration over all
	 * nl.ixvodex.fews.castor.TimeSeriesFilterComplexType elements
	 */
	public java.util.Enumeration enumerateTimeSeries() {
		// The enumeration reads the live list. Changing the list while enumerating makes the next
		// access throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(this._timeSeriesList.iterator());
	}

	/**
	 * Returns the value of field 'editable'.
	 * 
	 * @return the value of field 'Editable'.
	 */
	public boolean getEditable() {
		// Returns false both when editable was never set and when it was set to false. Use
		// hasEditable to tell these apart.
		return this._editable;
	}

	/**
	 * Method getLocationRelationId.
	 * 
	 * @param index
	 * @return the value of the java.lang.String at the given index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public java.lang.String getLocationRelationId(final int index) throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if ((index < 0) || (index > this._locationRelationIdList.size())) {
			// Any index outside 0 to size-1 ends in IndexOutOfBoundsException, either from this
			// check or from ArrayList.get.
			throw new IndexOutOfBoundsException();
		}
		
		// The cast holds because only the String-typed methods of this class fill this list.
		return (java.lang.String) _locationRelationIdList.get(index);
	}

	/**
	 * Method getLocationRelationId.Returns the contents of the
	 * collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public java.lang.String[] getLocationRelationId() {
		// A zero-length array lets toArray allocate a new String array of the list's size, for
		// example String[3] for three ids. Changing the returned array does not change the list.
		java.lang.String[] array = new java.lang.String[0];
		return (java.lang.String[]) this._locationRelationIdList.toArray(array);
	}

	/**
	 * Method getLocationRelationIdCount.
	 * 
	 * @return the size of this collection
	 */
	public int getLocationRelationIdCount() {
		return this._locationRelationIdList.size();
	}

	/**
	 * Returns the value of field
	 * 'onlyReliableFlagSourceColumnId'.
	 * 
	 * @return the value of field 'OnlyReliableFlagSourceColumnId'.
	 */
	public java.lang.String getOnlyReliableFlagSourceColumnId() {
		return this._onlyReliableFlagSourceColumnId;
	}

	/**
	 * Returns the value of field 'relativeViewPeriod'.
	 * 
	 * @return the value of field 'RelativeViewPeriod'.
	 */
	public nl.ixvodex.fews.castor.RelativePeriodComplexType getRelativeViewPeriod() {
		return this._relativeViewPeriod;
	}

	/**
	 * Method getTimeSeries.
	 * 
	 * @param index
	 * @return the value of the
	 * nl.ixvodex.fews.castor.TimeSeriesFilterComplexType at the
	 * given index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public nl.ixvodex.fews.castor.TimeSeriesFilterComplexType getTimeSeries(final int index) throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if ((index < 0) || (index > this._timeSeriesList.size())) {
			// Any index outside 0 to size-1 ends in IndexOutOfBoundsException, either from this
			// check or from ArrayList.get.
			throw new IndexOutOfBoundsException();
		}
		
		return (nl.ixvodex.fews.castor.TimeSeriesFilterComplexType) _timeSeriesList.get(index);
	}

	/**
	 * Method getTimeSeries.Returns the contents of the collection
	 * in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.TimeSeriesFilterComplexType[] getTimeSeries() {
		// A zero-length array lets toArray allocate a new array of the list's size. The elements
		// themselves are shared with the list, not copied.
		nl.ixvodex.fews.castor.TimeSeriesFilterComplexType[] array = new nl.ixvodex.fews.castor.TimeSeriesFilterComplexType[0];
		return (nl.ixvodex.fews.castor.TimeSeriesFilterComplexType[]) this._timeSeriesList.toArray(array);
	}

	/**
	 * Method getTimeSeriesCount.
	 * 
	 * @return the size of this collection
	 */
	public int getTimeSeriesCount() {
		return this._timeSeriesList.size();
	}

	/**
	 * Returns the value of field
	 * 'visibilityControllingFlagSourceColumnId'.
	 * 
	 * @return the value of field
	 * 'VisibilityControllingFlagSourceColumnId'.
	 */
	public java.lang.String getVisibilityControllingFlagSourceColumnId() {
		return this._visibilityControllingFlagSourceColumnId;
	}

	/**
	 * Method hasEditable.
	 * 
	 * @return true if field 'editable' has been set
	 */
	public boolean hasEditable() {
		return this._has_editable;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// The ValidationException is swallowed, so the reason is lost. Call validate() directly to
		// get the message.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during
	 * marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeLocationRelationId.
	 * 
	 * @param vLocationRelationId
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeLocationRelationId(final java.lang.String vLocationRelationId) {
		// Removes only the first element equal to the argument. Returns false when no such id is
		// present.
		boolean removed = _locationRelationIdList.remove(vLocationRelationId);
		return removed;
	}

	/**
	 * Method removeTimeSeries.
	 * 
	 * @param vTimeSeries
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeTimeSeries(final nl.ixvodex.fews.castor.TimeSeriesFilterComplexType vTimeSeries) {
		// Removes only the first element equal to the argument, using
		// TimeSeriesFilterComplexType.equals.
		boolean removed = _timeSeriesList.remove(vTimeSeries);
		return removed;
	}

	/**
	 * Sets the value of field 'editable'.
	 * 
	 * @param editable the value of field 'editable'.
	 */
	public void setEditable(final boolean editable) {
		// Setting the flag makes hasEditable true, so the value is written out even when it is
		// false.
		this._editable = editable;
		this._has_editable = true;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vLocationRelationId
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setLocationRelationId(final int index, final java.lang.String vLocationRelationId) throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if ((index < 0) || (index > this._locationRelationIdList.size())) {
			// set cannot grow the list. Any index outside 0 to size-1 ends in
			// IndexOutOfBoundsException.
			throw new IndexOutOfBoundsException();
		}
		this._locationRelationIdList.set(index, vLocationRelationId);
	}

	/**
	 * 
	 * 
	 * @param vLocationRelationIdArray
	 */
	public void setLocationRelationId(final java.lang.String[] vLocationRelationIdArray) {
		//-- copy array
		_locationRelationIdList.clear();
		// The list is cleared first, so the array replaces the contents rather than merging with
		// them. A null array throws only after the clear, leaving the list empty.
		for (int i = 0; i < vLocationRelationIdArray.length; i++) {
			this._locationRelationIdList.add(vLocationRelationIdArray[i]);
		}
	}

	/**
	 * Sets the value of field 'onlyReliableFlagSourceColumnId'.
	 * 
	 * @param onlyReliableFlagSourceColumnId the value of field
	 * 'onlyReliableFlagSourceColumnId'.
	 */
	public void setOnlyReliableFlagSourceColumnId(final java.lang.String onlyReliableFlagSourceColumnId) {
		this._onlyReliableFlagSourceColumnId = onlyReliableFlagSourceColumnId;
	}

	/**
	 * Sets the value of field 'relativeViewPeriod'.
	 * 
	 * @param relativeViewPeriod the value of field
	 * 'relativeViewPeriod'.
	 */
	public void setRelativeViewPeriod(final nl.ixvodex.fews.castor.RelativePeriodComplexType relativeViewPeriod) {
		this._relativeViewPeriod = relativeViewPeriod;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vTimeSeries
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setTimeSeries(final int index, final nl.ixvodex.fews.castor.TimeSeriesFilterComplexType vTimeSeries) throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if ((index < 0) || (index > this._timeSeriesList.size())) {
			// set cannot grow the list. Any index outside 0 to size-1 ends in
			// IndexOutOfBoundsException.
			throw new IndexOutOfBoundsException();
		}
		this._timeSeriesList.set(index, vTimeSeries);
	}

	/**
	 * 
	 * 
	 * @param vTimeSeriesArray
	 */
	public void setTimeSeries(final nl.ixvodex.fews.castor.TimeSeriesFilterComplexType[] vTimeSeriesArray) {
		//-- copy array
		_timeSeriesList.clear();
		// The list is cleared first, so the array replaces the contents. The elements are shared
		// by reference with the caller's array.
		for (int i = 0; i < vTimeSeriesArray.length; i++) {
			this._timeSeriesList.add(vTimeSeriesArray[i]);
		}
	}

	/**
	 * Sets the value of field
	 * 'visibilityControllingFlagSourceColumnId'.
	 * 
	 * @param visibilityControllingFlagSourceColumnId the value of
	 * field 'visibilityControllingFlagSourceColumnId'.
	 */
	public void setVisibilityControllingFlagSourceColumnId(final java.lang.String visibilityControllingFlagSourceColumnId) {
		this._visibilityControllingFlagSourceColumnId = visibilityControllingFlagSourceColumnId;
	}

	/**
	 * Method unmarshalFilterComplexTypeChoiceSequence2ChoiceSequence.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.FilterComplexTypeChoiceSequence2ChoiceSequence
	 */
	public static nl.ixvodex.fews.castor.FilterComplexTypeChoiceSequence2ChoiceSequence unmarshalFilterComplexTypeChoiceSequence2ChoiceSequence(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// The target class is passed to the Unmarshaller, so the returned object is of this type
		// and the cast holds.
		return (nl.ixvodex.fews.castor.FilterComplexTypeChoiceSequence2ChoiceSequence) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.FilterComplexTypeChoiceSequence2ChoiceSequence.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is made on each call. It applies the descriptor rules:
		// relativeViewPeriod present, and id strings 1 to 64 characters.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
