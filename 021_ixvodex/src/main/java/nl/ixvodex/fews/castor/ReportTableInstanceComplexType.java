package nl.ixvodex.fews.castor;

/**
 * Class ReportTableInstanceComplexType.
 */
public class ReportTableInstanceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    /**
     * Stored as a plain string with no lookup here. It stays null until setFormatId.
     */
    private java.lang.String _formatId;

    private java.lang.String _name;

    /**
     * getMergedLocations returns false before any set. Only hasMergedLocations tells an explicit
     * false apart.
     */
    private boolean _mergedLocations = false;

    private boolean _has_mergedLocations;

    /**
     * Holds ReportTableInstanceComplexTypeChoice elements in document order. Reads cast the raw
     * entries, so the typed methods are the only way in.
     */
    private java.util.ArrayList _reportTableInstanceComplexTypeChoiceList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportTableInstanceComplexType() {
        super();
        // Created here so a new instance has a count of 0 and an empty array instead of a null
        // list.
        _reportTableInstanceComplexTypeChoiceList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vReportTableInstanceComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addReportTableInstanceComplexTypeChoice(final ReportTableInstanceComplexTypeChoice vReportTableInstanceComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException {
        _reportTableInstanceComplexTypeChoiceList.add(vReportTableInstanceComplexTypeChoice);
    }

    /**
     * 
     * 
     * @param index
     * @param vReportTableInstanceComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addReportTableInstanceComplexTypeChoice(final int index, final ReportTableInstanceComplexTypeChoice vReportTableInstanceComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException {
        // An index equal to the count appends. An index below 0 or above the count throws
        // IndexOutOfBoundsException and leaves the list unchanged.
        _reportTableInstanceComplexTypeChoiceList.add(index, vReportTableInstanceComplexTypeChoice);
    }

    public void clearReportTableInstanceComplexTypeChoice() {
        _reportTableInstanceComplexTypeChoiceList.clear();
    }

    public void deleteMergedLocations() {
        // Clears only the flag. getMergedLocations keeps returning the last value set.
        this._has_mergedLocations= false;
    }

    public java.util.Enumeration enumerateReportTableInstanceComplexTypeChoice() {
        // Enumerates the live list. Any change to the list during enumeration makes the next read
        // throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_reportTableInstanceComplexTypeChoiceList.iterator());
    }

    /**
     * Returns the value of field 'formatId'.
     * 
     * @return the value of field 'FormatId'.
     */
    public java.lang.String getFormatId() {
        return this._formatId;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId() {
        return this._id;
    }

    /**
     * Returns the value of field 'mergedLocations'.
     * 
     * @return the value of field 'MergedLocations'.
     */
    public boolean getMergedLocations() {
        return this._mergedLocations;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName() {
        return this._name;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public ReportTableInstanceComplexTypeChoice getReportTableInstanceComplexTypeChoice(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _reportTableInstanceComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // ArrayList.get throws for an index equal to the count as well, so readable positions are
        // 0 to count minus one.
        return (ReportTableInstanceComplexTypeChoice) _reportTableInstanceComplexTypeChoiceList.get(index);
    }

    /**
     * Method getReportTableInstanceComplexTypeChoice. Returns the
     * contents of the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public ReportTableInstanceComplexTypeChoice[] getReportTableInstanceComplexTypeChoice() {
        int size = _reportTableInstanceComplexTypeChoiceList.size();
        // A new array per call. It is independent of the list, but the choice objects are shared
        // with it.
        ReportTableInstanceComplexTypeChoice[] mArray = new ReportTableInstanceComplexTypeChoice[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ReportTableInstanceComplexTypeChoice) _reportTableInstanceComplexTypeChoiceList.get(index);
        }
        return mArray;
    }

    /**
     * Method getReportTableInstanceComplexTypeChoiceCount.
     * 
     * @return the size of this collection
     */
    public int getReportTableInstanceComplexTypeChoiceCount() {
        return _reportTableInstanceComplexTypeChoiceList.size();
    }

    /**
     * Method hasMergedLocations.
     * 
     * @return true if MergedLocations has been set
     */
    public boolean hasMergedLocations() {
        return this._has_mergedLocations;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Only validation failures become false. Other exceptions reach the caller.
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
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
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
     * 
     * 
     * @param vReportTableInstanceComplexTypeChoice
     * @return true if the object was removed from the collection.
     */
    public boolean removeReportTableInstanceComplexTypeChoice(final ReportTableInstanceComplexTypeChoice vReportTableInstanceComplexTypeChoice) {
        // Uses equals and removes only the first match. Returns false without changing the list
        // when nothing matches.
        boolean removed = _reportTableInstanceComplexTypeChoiceList.remove(vReportTableInstanceComplexTypeChoice);
        return removed;
    }

    /**
     * Sets the value of field 'formatId'.
     * 
     * @param formatId the value of field 'formatId'.
     */
    public void setFormatId(final java.lang.String formatId) {
        this._formatId = formatId;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'mergedLocations'.
     * 
     * @param mergedLocations the value of field 'mergedLocations'.
     */
    public void setMergedLocations(final boolean mergedLocations) {
        this._mergedLocations = mergedLocations;
        // Sets the flag even when the value is false, so an explicit false can be told apart from
        // the default.
        this._has_mergedLocations = true;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(final java.lang.String name) {
        this._name = name;
    }

    /**
     * 
     * 
     * @param index
     * @param vReportTableInstanceComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setReportTableInstanceComplexTypeChoice(final int index, final ReportTableInstanceComplexTypeChoice vReportTableInstanceComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _reportTableInstanceComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces an existing choice only. ArrayList.set throws for an index equal to the count,
        // so the list never grows here.
        _reportTableInstanceComplexTypeChoiceList.set(index, vReportTableInstanceComplexTypeChoice);
    }

    /**
     * 
     * 
     * @param reportTableInstanceComplexTypeChoiceArray
     */
    public void setReportTableInstanceComplexTypeChoice(final ReportTableInstanceComplexTypeChoice[] reportTableInstanceComplexTypeChoiceArray) {
        //-- copy array
        _reportTableInstanceComplexTypeChoiceList.clear();

        // The list is already cleared, so a null array throws NullPointerException and leaves the
        // list empty. Null elements are copied as they are.
        for (int i = 0; i < reportTableInstanceComplexTypeChoiceArray.length; i++) {
                _reportTableInstanceComplexTypeChoiceList.add(reportTableInstanceComplexTypeChoiceArray[i]);
        }
    }

    /**
     * Method unmarshalReportTableInstanceComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled ReportTableInstanceComplexType
     */
    public static ReportTableInstanceComplexType unmarshalReportTableInstanceComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (ReportTableInstanceComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReportTableInstanceComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
