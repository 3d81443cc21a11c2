package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class SeriesGroupComplexType.
 */
@SuppressWarnings("serial")
public class SeriesGroupComplexType implements java.io.Serializable {

	/**
	 * Field _id.
	 */
	private java.lang.String _id;

	/**
	 * Field _seriesList.
	 */
	private java.util.ArrayList _seriesList;

	/**
	 * Constructor SeriesGroupComplexType.
	 */
	public SeriesGroupComplexType() {
		// The list is created here so the collection methods never meet a null list. A new group
		// starts with no series and a null id.
		super();
		_seriesList = new java.util.ArrayList();
	}

	/**
	 * Method addSeries.
	 * 
	 * @param vSeries
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addSeries(final StateSeriesComplexType vSeries)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. Null and duplicate entries are kept as separate elements.
		_seriesList.add(vSeries);
	}

	/**
	 * Method addSeries.
	 * 
	 * @param index
	 * @param vSeries
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addSeries(final int index,
			final StateSeriesComplexType vSeries)
			throws java.lang.IndexOutOfBoundsException {
		// Valid indexes run from 0 to the current count. An index equal to the count appends, and
		// anything outside that range throws IndexOutOfBoundsException.
		_seriesList.add(index, vSeries);
	}

	/**
	 * Method clearSeries.
	 */
	public void clearSeries() {
		_seriesList.clear();
	}

	/**
	 * Method enumerateSeries.
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateSeries()
	{
		// The enumeration walks the live list. Adding or removing series while it is in use makes
		// the next step throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(
				_seriesList.iterator());

	}

	/**
	 * Returns the value of field 'id'.
	 * 
	 * @return String
	 * @return the value of field 'id'.
	 */
	public java.lang.String getId() {
		return _id;
	}

	/**
	 * Method getSeries.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 * @return StateSeriesComplexType
	 */
	public StateSeriesComplexType getSeries(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _seriesList.size())) {
			throw new IndexOutOfBoundsException();
		}

		return (StateSeriesComplexType) _seriesList.get(index);
	}

	/**
	 * Method getSeries.Returns the contents of the collection in an Array.
	 * 
	 * @return StateSeriesComplexType
	 */
	public StateSeriesComplexType[] getSeries() {
		// Each call returns a fresh array, and an empty group gives a zero-length array, never
		// null. Replacing slots in the array does not change the group, but the series objects
		// themselves are shared.
		final int size = _seriesList.size();
		final StateSeriesComplexType[] mArray = new StateSeriesComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (StateSeriesComplexType) _seriesList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getSeriesCount.
	 * 
	 * @return int
	 */
	public int getSeriesCount() {
		return _seriesList.size();
	}

	/**
	 * Method isValid.
	 * 
	 * @return boolean
	 */
	public boolean isValid() {
		try {
			// Only ValidationException is turned into false. Any other exception from validation
			// still propagates.
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * 
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @param out
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @param handler
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeSeries.
	 * 
	 * @param vSeries
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeSeries(final StateSeriesComplexType vSeries) {
		// Removes only the first element that equals the argument. Returns false and leaves the
		// list unchanged when none matches.
		final boolean removed = _seriesList.remove(vSeries);
		return removed;
	}

	/**
	 * Sets the value of field 'id'.
	 * 
	 * @param id
	 *            the value of field 'id'.
	 */
	public void setId(final java.lang.String id) {
		_id = id;
	}

	/**
	 * Method setSeries.
	 * 
	 * @param index
	 * @param vSeries
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setSeries(final int index,
			final StateSeriesComplexType vSeries)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _seriesList.size())) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces the element in place without shifting the others.
		_seriesList.set(index, vSeries);
	}

	/**
	 * Method setSeries.
	 * 
	 * @param seriesArray
	 */
	public void setSeries(final StateSeriesComplexType[] seriesArray) {
		// -- copy array
		_seriesList.clear();

		// The list is emptied before copying. A null array therefore throws NullPointerException
		// with the group already empty, and null slots are copied as null entries.
		for (int i = 0; i < seriesArray.length; i++) {
			_seriesList.add(seriesArray[i]);
		}
	}

	/**
	 * Method unmarshalSeriesGroupComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @return the unmarshaled SeriesGroupComplexType
	 */
	public static SeriesGroupComplexType unmarshalSeriesGroupComplexType(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor builds a new object from the reader and reports malformed XML as
		// MarshalException. The cast matches the class passed in.
		return (SeriesGroupComplexType) Unmarshaller.unmarshal(
				SeriesGroupComplexType.class, reader);
	}

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate()
			throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
