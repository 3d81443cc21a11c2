package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * 
 * 					The contents of this file is only
 * 					useful for gridtiles. If more
 * 					than one GeoReferenceData block
 * 					is defined, then only the block
 * 					with a valid MapSectionId is used.
 * 				
 */
public class GeoReferenceDataSetComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _version
     */
    private java.lang.String _version;

    /**
     * The geographic reference systen in which the
     *  geographical coordinates are specified
     */
    private java.lang.String _geoDatum;

    /**
     * Field _geoReferenceDataList
     */
    private java.util.ArrayList _geoReferenceDataList;


      //----------------/
     //- Constructors -/
    //----------------/

    public GeoReferenceDataSetComplexType() {
        super();
        // Every new set starts with version "1.1". An instance read from a document that has no
        // version value keeps that default.
        setVersion("1.1");
        // The list is created here so that accessors never see null. A set with no blocks holds an
        // empty list.
        this._geoReferenceDataList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vGeoReferenceData
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addGeoReferenceData(final GeoReferenceDataComplexType vGeoReferenceData)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end and keeps insertion order. Duplicates and nulls are not rejected.
        this._geoReferenceDataList.add(vGeoReferenceData);
    }

    /**
     * 
     * 
     * @param index
     * @param vGeoReferenceData
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addGeoReferenceData(final int index, final GeoReferenceDataComplexType vGeoReferenceData)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts before the element now at index. ArrayList throws for an index below zero or
        // above the count; an index equal to the count appends.
        this._geoReferenceDataList.add(index, vGeoReferenceData);
    }

    /**
     * Method clearGeoReferenceData
     * 
     */
    public void clearGeoReferenceData()
    {
        this._geoReferenceDataList.clear();
    }

    /**
     * Method enumerateGeoReferenceData
     * 
     * 
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateGeoReferenceData()
    {
        // The enumeration reads the live list. Changing the list while enumerating makes the
        // underlying iterator fail.
        return new org.exolab.castor.util.IteratorEnumeration(this._geoReferenceDataList.iterator());
    }

    /**
     * Returns the value of field 'geoDatum'. The field 'geoDatum'
     * has the following description: The geographic reference
     * systen in which the geographical coordinates are specified
     * 
     * @return String
     * @return the value of field 'geoDatum'.
     */
    public java.lang.String getGeoDatum()
    {
        return this._geoDatum;
    }

    /**
     * Returns the value of field 'geoReferenceData'.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return GeoReferenceDataComplexType
     */
    public GeoReferenceDataComplexType getGeoReferenceData(final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._geoReferenceDataList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return (GeoReferenceDataComplexType) this._geoReferenceDataList.get(index);
    }

    /**
     * Returns the value of field 'geoReferenceData'.
     * 
     * @return GeoReferenceDataComplexType
     */
    public GeoReferenceDataComplexType[] getGeoReferenceData()
    {
        // Returns a new array each call. The block objects in it are shared, so changing one
        // changes this set's content.
        final int size = this._geoReferenceDataList.size();
        final GeoReferenceDataComplexType[] mArray = new GeoReferenceDataComplexType[size];
        
        for (int index = 0; index < size; index++) {
            mArray[index] = (GeoReferenceDataComplexType) this._geoReferenceDataList.get(index);
        }
        
        return mArray;
    }

    /**
     * Method getGeoReferenceDataCount
     * 
     * 
     * 
     * @return int
     */
    public int getGeoReferenceDataCount()
    {
        return this._geoReferenceDataList.size();
    }

    /**
     * Returns the value of field 'version'.
     * 
     * @return String
     * @return the value of field 'version'.
     */
    public java.lang.String getVersion()
    {
        return this._version;
    }

    /**
     * Method isValid
     * 
     * 
     * 
     * @return boolean
     */
    public boolean isValid()
    {
        try {
            // Returns false on any validation failure without saying which one; call validate for
            // the detail.
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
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
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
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
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vGeoReferenceData
     * @return true if the object is removed from the collection.
     */
    public boolean removeGeoReferenceData(final GeoReferenceDataComplexType vGeoReferenceData)
    {
        // Removes only the first block found equal in list order. Returns false when nothing
        // matched.
        boolean removed = _geoReferenceDataList.remove(vGeoReferenceData);
        return removed;
    }

    /**
     * Sets the value of field 'geoDatum'. The field 'geoDatum' has
     * the following description: The geographic reference systen
     * in which the geographical coordinates are specified
     * 
     * @param geoDatum the value of field 'geoDatum'.
     */
    public void setGeoDatum(final java.lang.String geoDatum)
    {
        this._geoDatum = geoDatum;
    }

    /**
     * 
     * 
     * @param index
     * @param vGeoReferenceData
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setGeoReferenceData(final int index, final GeoReferenceDataComplexType vGeoReferenceData)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._geoReferenceDataList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place; the count stays the same.
        this._geoReferenceDataList.set(index, vGeoReferenceData);
    }

    /**
     * 
     * 
     * @param geoReferenceDataArray
     */
    public void setGeoReferenceData(final GeoReferenceDataComplexType[] geoReferenceDataArray)
    {
        //-- copy array
        _geoReferenceDataList.clear();
        
        // The previous blocks are gone before this loop runs. A null array throws here with the
        // list already empty.
        for (int i = 0; i < geoReferenceDataArray.length; i++) {
                this._geoReferenceDataList.add(geoReferenceDataArray[i]);
        }
    }

    /**
     * Sets the value of field 'version'.
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(final java.lang.String version)
    {
        // Null is accepted and overwrites the "1.1" default set by the constructor.
        this._version = version;
    }

    /**
     * Method unmarshalGeoReferenceDataSetComplexType
     * 
     * 
     * 
     * @param reader
     * @return GeoReferenceDataSetComplexType
     */
    public static nl.ixvodex.fews.castor.GeoReferenceDataSetComplexType unmarshalGeoReferenceDataSetComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Creates a fresh set from the reader. The version default applies before the document's
        // values are read.
        return (nl.ixvodex.fews.castor.GeoReferenceDataSetComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GeoReferenceDataSetComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        // Uses a new Validator each call to check this set against its class rules.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
