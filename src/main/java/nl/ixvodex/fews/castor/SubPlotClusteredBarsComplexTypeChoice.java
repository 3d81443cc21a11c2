package nl.ixvodex.fews.castor;

/**
 * Class SubPlotClusteredBarsComplexTypeChoice.
 */
@SuppressWarnings("serial")
public class SubPlotClusteredBarsComplexTypeChoice implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _barList
	 */
	private java.util.ArrayList _barList;

	/**
	 * Field _timeSeriesSetList
	 */
	private java.util.ArrayList _timeSeriesSetList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public SubPlotClusteredBarsComplexTypeChoice() {
		super();
		// Both lists start empty and are never reassigned. The getters and counts therefore never
		// meet a null list, and an object without elements reports zero.
		this._barList = new java.util.ArrayList();
		this._timeSeriesSetList = new java.util.ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * 
	 * 
	 * @param vBar
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addBar(final SubPlotClusteredBarComplexType vBar) throws java.lang.IndexOutOfBoundsException {
		// Null and duplicate bars are accepted here. The schema's minimum of two bars is only
		// enforced by validate, marshal and unmarshal, not on add.
		this._barList.add(vBar);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vBar
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addBar(final int index, final SubPlotClusteredBarComplexType vBar) throws java.lang.IndexOutOfBoundsException {
		// The index may equal the current count, which appends. Elements at and after the index
		// shift up by one, so their indexes change.
		this._barList.add(index, vBar);
	}

	/**
	 * 
	 * 
	 * @param vTimeSeriesSet
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addTimeSeriesSet(final TimeSeriesSetComplexType vTimeSeriesSet) throws java.lang.IndexOutOfBoundsException {
		this._timeSeriesSetList.add(vTimeSeriesSet);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vTimeSeriesSet
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addTimeSeriesSet(final int index, final TimeSeriesSetComplexType vTimeSeriesSet) throws java.lang.IndexOutOfBoundsException {
		// The index may equal the current count, which appends. Elements at and after the index
		// shift up by one, so their indexes change.
		this._timeSeriesSetList.add(index, vTimeSeriesSet);
	}

	/**
	 * Method clearBar
	 */
	public void clearBar() {
		this._barList.clear();
	}

	/**
	 * Method clearTimeSeriesSet
	 */
	public void clearTimeSeriesSet() {
		this._timeSeriesSetList.clear();
	}

	/**
	 * Method enumerateBar.
	 * 
	 * @return an Enumeration over all
	 *         nl.ixvodex.fews.castor.SubPlotClusteredBarComplexType
	 *         elements
	 */
	public java.util.Enumeration<?> enumerateBar() {
		// The enumeration walks the live list. Adding or removing bars before it finishes makes
		// the ArrayList iterator throw ConcurrentModificationException on its next step.
		return new org.exolab.castor.util.IteratorEnumeration(this._barList.iterator());
	}

	/**
	 * Method enumerateTimeSeriesSet.
	 * 
	 * @return an Enumeration over all
	 *         nl.ixvodex.fews.castor.TimeSeriesSetComplexType
	 *         elements
	 */
	public java.util.Enumeration<?> enumerateTimeSeriesSet() {
		return new org.exolab.castor.util.IteratorEnumeration(this._timeSeriesSetList.iterator());
	}

	/**
	 * Method getBar.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 * @return the value of the SubPlotClusteredBarComplexType at the given
	 *         index
	 */
	public SubPlotClusteredBarComplexType getBar(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._barList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (SubPlotClusteredBarComplexType) this._barList.get(index);
	}

	/**
	 * Method getBar.Returns the contents of the collection in an Array.
	 * <p>
	 * Note: Just in case the collection contents are changing in another
	 * thread, we pass a 0-length Array of the correct type into the API call.
	 * This way we <i>know</i> that the Array returned is of exactly the correct
	 * length.
	 * 
	 * @return this collection as an Array
	 */
	public SubPlotClusteredBarComplexType[] getBar() {
		// The zero-length array only carries the element type. toArray allocates a new array of
		// exactly the list's size, so an empty list gives an empty array, never null. Writing into
		// the returned array leaves the list unchanged.
		final SubPlotClusteredBarComplexType[] array = new SubPlotClusteredBarComplexType[0];
		return (SubPlotClusteredBarComplexType[]) this._barList.toArray(array);
	}

	/**
	 * Method getBarCount.
	 * 
	 * @return the size of this collection
	 */
	public int getBarCount() {
		return this._barList.size();
	}

	/**
	 * Method getTimeSeriesSet.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 * @return the value of the TimeSeriesSetComplexType at the given index
	 */
	public TimeSeriesSetComplexType getTimeSeriesSet(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._timeSeriesSetList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (TimeSeriesSetComplexType) this._timeSeriesSetList.get(index);
	}

	/**
	 * Method getTimeSeriesSet.Returns the contents of the collection in an
	 * Array.
	 * <p>
	 * Note: Just in case the collection contents are changing in another
	 * thread, we pass a 0-length Array of the correct type into the API call.
	 * This way we <i>know</i> that the Array returned is of exactly the correct
	 * length.
	 * 
	 * @return this collection as an Array
	 */
	public TimeSeriesSetComplexType[] getTimeSeriesSet() {
		final TimeSeriesSetComplexType[] array = new TimeSeriesSetComplexType[0];
		return (TimeSeriesSetComplexType[]) this._timeSeriesSetList.toArray(array);
	}

	/**
	 * Method getTimeSeriesSetCount.
	 * 
	 * @return the size of this collection
	 */
	public int getTimeSeriesSetCount() {
		return this._timeSeriesSetList.size();
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Only ValidationException is turned into false. Any other exception thrown during
		// validation still propagates.
		try {
			this.validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeBar.
	 * 
	 * @param vBar
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeBar(final SubPlotClusteredBarComplexType vBar) {
		// Only the first element equal to vBar is removed. When none matches, the list is
		// unchanged and false is returned.
		final boolean removed = _barList.remove(vBar);
		return removed;
	}

	/**
	 * Method removeTimeSeriesSet.
	 * 
	 * @param vTimeSeriesSet
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeTimeSeriesSet(final TimeSeriesSetComplexType vTimeSeriesSet) {
		// Only the first element equal to vTimeSeriesSet is removed. When none matches, the list
		// is unchanged and false is returned.
		final boolean removed = _timeSeriesSetList.remove(vTimeSeriesSet);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vBar
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setBar(final int index, final SubPlotClusteredBarComplexType vBar) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._barList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces the element in place, so the count does not change.
		this._barList.set(index, vBar);
	}

	/**
	 * 
	 * 
	 * @param vBarArray
	 */
	public void setBar(final SubPlotClusteredBarComplexType[] vBarArray) {
		// -- copy array
		this._barList.clear();

		// The list is cleared first, so afterwards it holds exactly the array's elements, in array
		// order. A null array throws NullPointerException after the clear, leaving the list empty.
		for (int i = 0; i < vBarArray.length; i++) {
			this._barList.add(vBarArray[i]);
		}
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vTimeSeriesSet
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setTimeSeriesSet(final int index, final TimeSeriesSetComplexType vTimeSeriesSet) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._timeSeriesSetList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._timeSeriesSetList.set(index, vTimeSeriesSet);
	}

	/**
	 * 
	 * 
	 * @param vTimeSeriesSetArray
	 */
	public void setTimeSeriesSet(final TimeSeriesSetComplexType[] vTimeSeriesSetArray) {
		// -- copy array
		this._timeSeriesSetList.clear();

		// The list is cleared first, so afterwards it holds exactly the array's elements, in array
		// order. A null array throws NullPointerException after the clear, leaving the list empty.
		for (int i = 0; i < vTimeSeriesSetArray.length; i++) {
			this._timeSeriesSetList.add(vTimeSeriesSetArray[i]);
		}
	}

	/**
	 * Method unmarshalSubPlotClusteredBarsComplexTypeChoice.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.SubPlotClusteredBarsComplexTypeChoice
	 */
	public static SubPlotClusteredBarsComplexTypeChoice unmarshalSubPlotClusteredBarsComplexTypeChoice(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Builds a new instance from the XML read through reader, using this class's descriptor to
		// map the bar and timeSeriesSet elements.
		return (SubPlotClusteredBarsComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(SubPlotClusteredBarsComplexTypeChoice.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is created on each call. It checks this object against its descriptor,
		// including the minimum occurrence counts set there.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
}
