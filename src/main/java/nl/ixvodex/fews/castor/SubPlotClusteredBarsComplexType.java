package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.ChartAxisEnumStringType;

/**
 * Class SubPlotClusteredBarsComplexType.
 */
@SuppressWarnings("unused")
public class SubPlotClusteredBarsComplexType implements java.io.Serializable {
	private SubPlotClusteredBarsComplexTypeChoice _subPlotClusteredBarsComplexTypeChoice;
	private java.util.ArrayList _visibilityGroupList = new java.util.ArrayList();


	/**
	 * Field _axis.
	 */
	private ChartAxisEnumStringType _axis;

	/**
	 * Field _viewPermission.
	 */
	private java.lang.String _viewPermission;

	/**
	 * Field _barList.
	 */
	private java.util.ArrayList _barList = new java.util.ArrayList();

	/**
	 * Field _timeSeriesSetList.
	 */
	private java.util.ArrayList _timeSeriesSetList = new java.util.ArrayList();

	public void addBar(nl.ixvodex.fews.castor.SubPlotClusteredBarComplexType vBar) throws java.lang.IndexOutOfBoundsException {
		_barList.add(vBar);
	}

	public void addBar(int index, nl.ixvodex.fews.castor.SubPlotClusteredBarComplexType vBar) throws java.lang.IndexOutOfBoundsException {
		// Any index from 0 to the current size is accepted. Inserting shifts the bar at that
		// position and all later bars one place to the right.
		_barList.add(index, vBar);
	}

	public void addTimeSeriesSet(nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet) throws java.lang.IndexOutOfBoundsException {
		_timeSeriesSetList.add(vTimeSeriesSet);
	}

	public void addTimeSeriesSet(int index, nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet) throws java.lang.IndexOutOfBoundsException {
		// Any index from 0 to the current size is accepted. Later entries shift one place to the
		// right.
		_timeSeriesSetList.add(index, vTimeSeriesSet);
	}

	/**
	 * Method clearBar.
	 */
	public void clearBar() {
		_barList.clear();
	}

	/**
	 * Method clearTimeSeriesSet.
	 */
	public void clearTimeSeriesSet() {
		_timeSeriesSetList.clear();
	}

	/**
	 * Method enumerateBar.
	 * 
	 * @return an Enumeration over all SubPlotClusteredBarComplexType
	 * elements
	 */
	public java.util.Enumeration enumerateBar() {
		// The enumeration reads the live list, so adding or removing bars while it is in use makes
		// the next step throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_barList.iterator());
	}

	/**
	 * Method enumerateTimeSeriesSet.
	 * 
	 * @return an Enumeration over all TimeSeriesSetComplexType elements
	 */
	public java.util.Enumeration enumerateTimeSeriesSet() {
		return new org.exolab.castor.util.IteratorEnumeration(_timeSeriesSetList.iterator());
	}

	/**
	 * Returns the value of field 'axis'.
	 * 
	 * @return the value of field 'axis'.
	 */
	public ChartAxisEnumStringType getAxis() {
		return this._axis;
	}

	/**
	 * Method getBar.
	 * 
	 * @param index
	 * @return the value of the SubPlotClusteredBarComplexType at the
	 * given index
	 */
	public nl.ixvodex.fews.castor.SubPlotClusteredBarComplexType getBar(int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _barList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (nl.ixvodex.fews.castor.SubPlotClusteredBarComplexType) _barList.get(index);
	}

	/**
	 * Method getBar.Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.SubPlotClusteredBarComplexType[] getBar() {
		int size = _barList.size();
		// This builds a new array on each call, so writing into it leaves the list unchanged. The
		// elements are the same objects the list holds.
		nl.ixvodex.fews.castor.SubPlotClusteredBarComplexType[] mArray = new nl.ixvodex.fews.castor.SubPlotClusteredBarComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.SubPlotClusteredBarComplexType) _barList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getBarCount.
	 * 
	 * @return the size of this collection
	 */
	public int getBarCount() {
		return _barList.size();
	}

	/**
	 * Method getTimeSeriesSet.
	 * 
	 * @param index
	 * @return the value of the TimeSeriesSetComplexType at the given
	 * index
	 */
	public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getTimeSeriesSet(int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _timeSeriesSetList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
	}

	/**
	 * Method getTimeSeriesSet.Returns the contents of the collection in
	 * an Array.
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getTimeSeriesSet() {
		int size = _timeSeriesSetList.size();
		nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] mArray = new nl.ixvodex.fews.castor.TimeSeriesSetComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getTimeSeriesSetCount.
	 * 
	 * @return the size of this collection
	 */
	public int getTimeSeriesSetCount() {
		return _timeSeriesSetList.size();
	}

	/**
	 * Returns the value of field 'viewPermission'.
	 * 
	 * @return the value of field 'viewPermission'.
	 */
	public java.lang.String getViewPermission() {
		return this._viewPermission;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Only ValidationException becomes false. Any other runtime exception from validation
			// propagates to the caller.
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
	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// The XML names, namespace and occurrence rules used here come from the descriptor class,
		// not from this class.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during
	 * marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 */
	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeBar.
	 * 
	 * @param vBar
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeBar(nl.ixvodex.fews.castor.SubPlotClusteredBarComplexType vBar) {
		// Matching uses equals, and only the first matching bar is removed. Returns false when
		// there is no match.
		boolean removed = _barList.remove(vBar);
		return removed;
	}

	/**
	 * Method removeTimeSeriesSet.
	 * 
	 * @param vTimeSeriesSet
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeTimeSeriesSet(nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet) {
		// Matching uses equals, and only the first matching entry is removed.
		boolean removed = _timeSeriesSetList.remove(vTimeSeriesSet);
		return removed;
	}

	/**
	 * Sets the value of field 'axis'.
	 * 
	 * @param axis the value of field 'axis'.
	 */
	public void setAxis(ChartAxisEnumStringType axis) {
		this._axis = axis;
	}

	public void setBar(int index, nl.ixvodex.fews.castor.SubPlotClusteredBarComplexType vBar) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _barList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// This replaces the entry in place, so list order and size stay the same.
		_barList.set(index, vBar);
	}

	/**
	 * The list is cleared before the array is read, so a null array empties the list and then
	 * throws NullPointerException.
	 */
	public void setBar(nl.ixvodex.fews.castor.SubPlotClusteredBarComplexType[] barArray) {
		//-- copy array
		_barList.clear();

		// Entries are copied as they are, nulls and duplicates included. Later changes to the
		// array do not affect the list, but the bar objects themselves are shared.
		for (int i = 0; i < barArray.length; i++) {
			_barList.add(barArray[i]);
		}
	}

	public void setTimeSeriesSet(int index, nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _timeSeriesSetList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_timeSeriesSetList.set(index, vTimeSeriesSet);
	}

	public void setTimeSeriesSet(nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] timeSeriesSetArray) {
		//-- copy array
		_timeSeriesSetList.clear();

		// Entries are copied as they are, nulls and duplicates included. A null array throws only
		// after the list has already been cleared.
		for (int i = 0; i < timeSeriesSetArray.length; i++) {
			_timeSeriesSetList.add(timeSeriesSetArray[i]);
		}
	}

	/**
	 * Sets the value of field 'viewPermission'.
	 * 
	 * @param viewPermission the value of field 'viewPermission'.
	 */
	public void setViewPermission(java.lang.String viewPermission) {
		this._viewPermission = viewPermission;
	}

	/**
	 * Method unmarshalSubPlotClusteredBarsComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.SubPlotClusteredBarsComplexType
	 */
	public static nl.ixvodex.fews.castor.SubPlotClusteredBarsComplexType unmarshalSubPlotClusteredBarsComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// The cast relies on the descriptor mapping this class, so the result is never a different
		// type.
		return (nl.ixvodex.fews.castor.SubPlotClusteredBarsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SubPlotClusteredBarsComplexType.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// The checks come from SubPlotClusteredBarsComplexTypeDescriptor. For example, an instance
		// with one bar fails because at least two are required, and one with no time series set
		// fails too.
		validator.validate(this);
	}


	public SubPlotClusteredBarsComplexTypeChoice getSubPlotClusteredBarsComplexTypeChoice() {
		return _subPlotClusteredBarsComplexTypeChoice;
	}


	public java.lang.String getVisibilityGroup(final int index)
			throws IndexOutOfBoundsException {
		if (index >= 0 && index <= _visibilityGroupList.size()) {
			return (java.lang.String) _visibilityGroupList.get(index);
		}
		throw new IndexOutOfBoundsException();
	}

	/**
	 * Returns a new array, so changes to it do not affect the list. An empty list gives a
	 * zero-length array.
	 */
	public java.lang.String[] getVisibilityGroup() {
		int size = _visibilityGroupList.size();
		java.lang.String[] mArray = new java.lang.String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (java.lang.String) _visibilityGroupList.get(index);
		}
		return mArray;
	}

}
