package nl.ixvodex.fews.castor;

/**
 * Class SeriesGroupComplexType.
 *
 */
public class SeriesGroupComplexType implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -
    // --------------------------/

    /**
     * The id of this series group (must be unique within
     * configuration)
     *
     */
    private java.lang.String _id;

    /**
     * List of history and forecast series to be used for
     *  comparisions
     *
     */
    private java.util.ArrayList _seriesList;

    //----------------/
    //- Constructors -/
    //----------------/

    public SeriesGroupComplexType() {
        super();
        // The series list starts empty, never null, so the count and array methods work on a fresh
        // instance.
        this._seriesList = new java.util.ArrayList();
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     *
     *
     * @param vSeries
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSeries(nl.ixvodex.fews.castor.StateSeriesComplexType vSeries)
            throws java.lang.IndexOutOfBoundsException {
        // Appends in order. Duplicates and null are accepted.
        _seriesList.add(vSeries);
    }

    /**
     *
     *
     * @param vSeries
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSeries(
            int index,
            nl.ixvodex.fews.castor.StateSeriesComplexType vSeries)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later entries right. The index may equal the count to append; outside
        // 0..count the list throws.
        _seriesList.add(index, vSeries);
    }

    /**
     * Method clearSeries.
     */
    public void clearSeries() {
        // Clears in place. The same list object is kept for the life of the group.
        _seriesList.clear();
    }

    /**
     * Method enumerateSeries.
     *
     * @return an Enumeration over all 'nl.ixvodex.fews.castor.StateSeriesComplexType' elements
     */
    public java.util.Enumeration enumerateSeries() {
        // The enumeration walks the live list. Changing the list while enumerating makes the
        // iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(
                _seriesList.iterator());
    }

    /**
     * Returns the value of field 'id'. The field 'id' has the
     * following description: The id of this series group (must be
     * unique within configuration)
     *
     *
     * @return the value of field 'id'.
     */
    public java.lang.String getId() {
        return this._id;
    }

    /**
     * Returns the value of field 'series'. The field 'series' has
     * the following description: List of history and forecast
     * series to be used for
     *  comparisions
     *
     *
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * 'nl.ixvodex.fews.castor.StateSeriesComplexType' at the given
     * index
     */
    public nl.ixvodex.fews.castor.StateSeriesComplexType getSeries(int index)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _seriesList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds because only StateSeriesComplexType can be added through this class.
        return (nl.ixvodex.fews.castor.StateSeriesComplexType) _seriesList
                .get(index);
    }

    /**
     * Returns the contents of the collection in an Array.
     *
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.StateSeriesComplexType[] getSeries() {
        int size = this._seriesList.size();
        // A new array is built on each call. Changes to it do not affect the list, and an empty
        // group yields a zero-length array.
        nl.ixvodex.fews.castor.StateSeriesComplexType[] mArray = new nl.ixvodex.fews.castor.StateSeriesComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.StateSeriesComplexType) _seriesList
                    .get(index);
        }

        return mArray;
    }

    /**
     * Method getSeriesCount.
     *
     * @return the size of this collection
     */
    public int getSeriesCount() {
        return this._seriesList.size();
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // A validation failure becomes false and its message is lost.
            return false;
        }

        return true;
    }

    /**
     * Method marshal.
     *
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException,
                   org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     * @throws java.io.IOException if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException,
                   org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeSeries.
     *
     * @param vSeries
     * @return true if the object was removed from the collection.
     */
    public boolean removeSeries(
            nl.ixvodex.fews.castor.StateSeriesComplexType vSeries) {
        // Removes only the first series equal to the argument by its equals.
        boolean removed = _seriesList.remove(vSeries);
        return removed;
    }

    /**
     * Sets the value of field 'id'. The field 'id' has the
     * following description: The id of this series group (must be
     * unique within configuration)
     *
     *
     * @param id
     *            the value of field 'id'.
     */
    public void setId(java.lang.String id) {
        // Uniqueness within the configuration is not checked here.
        this._id = id;
    }

    /**
     *
     *
     * @param index
     * @param vSeries
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setSeries(
            int index,
            nl.ixvodex.fews.castor.StateSeriesComplexType vSeries)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _seriesList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Overwrites the entry at index. The old value is discarded.
        _seriesList.set(index, vSeries);
    }

    /**
     *
     *
     * @param seriesArray
     */
    public void setSeries(
            nl.ixvodex.fews.castor.StateSeriesComplexType[] seriesArray) {
        // -- copy array
        _seriesList.clear();

        // The list is cleared before copying, so a null array throws here and leaves the group
        // empty.
        for (int i = 0; i < seriesArray.length; i++) {
            this._seriesList.add(seriesArray[i]);
        }
    }

    /**
     * Method unmarshalSeriesGroupComplexType.
     *
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.SeriesGroupComplexType
     */
    public static nl.ixvodex.fews.castor.SeriesGroupComplexType unmarshalSeriesGroupComplexType(
            java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
                   org.exolab.castor.xml.ValidationException {
        // Returns a new instance built from the reader's XML, or throws if it does not map to this
        // type.
        return (nl.ixvodex.fews.castor.SeriesGroupComplexType) org.exolab.castor.xml.Unmarshaller
                .unmarshal(
                        nl.ixvodex.fews.castor.SeriesGroupComplexType.class,
                        reader);
    }

    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made per call and checks against the class descriptor.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
