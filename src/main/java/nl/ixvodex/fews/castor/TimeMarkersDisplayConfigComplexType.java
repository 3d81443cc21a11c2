package nl.ixvodex.fews.castor;

/**
 * 
 * @xsd.complexType 
 */
public class TimeMarkersDisplayConfigComplexType implements java.io.Serializable {

    /**
     * Method addTimeMarkerDisplayOptions
     * 
     * 
     * 
     * @param vTimeMarkerDisplayOptions
     */
    public void addTimeMarkerDisplayOptions(
            final nl.ixvodex.fews.castor.TimeMarkerDisplayOptionsComplexType vTimeMarkerDisplayOptions)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. The list does not check, so null and duplicate entries are stored as
        // given.
        this._timeMarkerDisplayOptionsList.add(vTimeMarkerDisplayOptions);
    }

    /**
     * Method addTimeMarkerDisplayOptions
     * 
     * 
     * 
     * @param index
     * @param vTimeMarkerDisplayOptions
     */
    public void addTimeMarkerDisplayOptions(
            final int index,
            final nl.ixvodex.fews.castor.TimeMarkerDisplayOptionsComplexType vTimeMarkerDisplayOptions)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later entries one place right. index must be from 0 to the count
        // inclusive, else ArrayList throws IndexOutOfBoundsException.
        this._timeMarkerDisplayOptionsList.add(index, vTimeMarkerDisplayOptions);
    }

    public void clearTimeMarkerDisplayOptions(
    ) {
        // Empties the list but keeps the same list object.
        this._timeMarkerDisplayOptionsList.clear();
    }

    /**
     * Method enumerateTimeMarkerDisplayOptions
     * 
     * 
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.TimeMarkerDisplayOptionsComplexType
     * elements
     */
    public java.util.Enumeration enumerateTimeMarkerDisplayOptions(
    ) {
        // Wraps a live iterator over the list. Changing the list while enumerating makes
        // ArrayList's iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._timeMarkerDisplayOptionsList.iterator());
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Method getTimeMarkerDisplayOptions
     * 
     * 
     * 
     * @param index
     * @return the value of the
     * nl.ixvodex.fews.castor.TimeMarkerDisplayOptionsComplexType at
     * the given index
     */
    public nl.ixvodex.fews.castor.TimeMarkerDisplayOptionsComplexType getTimeMarkerDisplayOptions(
            final int index)
            throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > this._timeMarkerDisplayOptionsList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.TimeMarkerDisplayOptionsComplexType) _timeMarkerDisplayOptionsList.get(index);
    }

    /**
     * Method getTimeMarkerDisplayOptions
     * 
     * 
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeMarkerDisplayOptionsComplexType[] getTimeMarkerDisplayOptions(
    ) {
        // Copies into a new array, so resizing the list later does not affect it, though the
        // element objects are shared. Three entries give an array of length 3, and an empty list
        // gives length 0, never null.
        int size = this._timeMarkerDisplayOptionsList.size();
        nl.ixvodex.fews.castor.TimeMarkerDisplayOptionsComplexType[] mArray = new nl.ixvodex.fews.castor.TimeMarkerDisplayOptionsComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.TimeMarkerDisplayOptionsComplexType) _timeMarkerDisplayOptionsList.get(index);
        }
        return mArray;
    }

    public int getTimeMarkerDisplayOptionsCount(
    ) {
        // Starts at 0, because the list is created together with the object.
        return this._timeMarkerDisplayOptionsList.size();
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     * @throws org.exolab.castor.xml.ValidationException
     */
    public void marshal(
            final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object
     * is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeTimeMarkerDisplayOptions
     * 
     * 
     * 
     * @param vTimeMarkerDisplayOptions
     * @return true if the object was removed from the collection.
     */
    public boolean removeTimeMarkerDisplayOptions(
            final nl.ixvodex.fews.castor.TimeMarkerDisplayOptionsComplexType vTimeMarkerDisplayOptions) {
        // Removes only the first entry equal by equals. Returns false if none matches, and later
        // duplicates stay.
        boolean removed = _timeMarkerDisplayOptionsList.remove(vTimeMarkerDisplayOptions);
        return removed;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        // Not checked here; null clears the description.
        this._description = description;
    }

    /**
     * 
     * 
     * @param index
     * @param vTimeMarkerDisplayOptions
     */
    public void setTimeMarkerDisplayOptions(
            final int index,
            final nl.ixvodex.fews.castor.TimeMarkerDisplayOptionsComplexType vTimeMarkerDisplayOptions)
            throws java.lang.IndexOutOfBoundsException {
            // check bounds for index
            if (index < 0 || index > this._timeMarkerDisplayOptionsList.size()) {
                throw new IndexOutOfBoundsException();
            }
            // Replaces in place; the count does not change.
            this._timeMarkerDisplayOptionsList.set(index, vTimeMarkerDisplayOptions);
    }

    /**
     * 
     * 
     * @param vTimeMarkerDisplayOptionsArray
     */
    public void setTimeMarkerDisplayOptions(
            final nl.ixvodex.fews.castor.TimeMarkerDisplayOptionsComplexType[] vTimeMarkerDisplayOptionsArray) {
        //-- copy array
        _timeMarkerDisplayOptionsList.clear();

        // The list is cleared before copying. A null array therefore throws NullPointerException
        // and leaves the list empty.
        for (int i = 0; i < vTimeMarkerDisplayOptionsArray.length; i++) {
                this._timeMarkerDisplayOptionsList.add(vTimeMarkerDisplayOptionsArray[i]);
        }
    }

    /**
     * Method unmarshalTimeMarkersDisplayConfigComplexType
     * 
     * 
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TimeMarkersDisplayConfigComplexType
     */
    public static nl.ixvodex.fews.castor.TimeMarkersDisplayConfigComplexType unmarshalTimeMarkersDisplayConfigComplexType(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.TimeMarkersDisplayConfigComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeMarkersDisplayConfigComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
            throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

    private java.lang.String _description;
    /**
     * Raw list created with the object and never reassigned, so it is never null.
     */
    private java.util.ArrayList _timeMarkerDisplayOptionsList = new java.util.ArrayList();

        //-----------/
        //- Methods -/
        //-----------/

    /**
     * Method isValid
     * 
     * 
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Only a ValidationException becomes false; other runtime exceptions propagate.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

}
