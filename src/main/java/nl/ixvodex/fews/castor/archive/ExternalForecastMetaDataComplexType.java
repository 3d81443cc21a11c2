package nl.ixvodex.fews.castor.archive;

import java.util.ArrayList;

/**
 * ExternalForecastMetaDataComplexType
 */
@SuppressWarnings("serial")
public class ExternalForecastMetaDataComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Internal Reference to the field. This field contains the
     * value of the XML element 'version'.
     */
    private nl.ixvodex.fews.castor.archive.types.MetaDataVersionType _version;

    /**
     * Internal Reference to the field. This field contains the
     * value of the XML element 'sharedGeneralSettingsGroup'.
     */
    private nl.ixvodex.fews.castor.archive.SharedGeneralSettingsGroup _sharedGeneralSettingsGroup;

    /**
     * Internal Reference to the field. This field contains the
     * values of the XML element 'netcdf'.
     */
    private java.util.ArrayList _netcdfList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExternalForecastMetaDataComplexType() {
        // The list is created once here and never reassigned, so the collection methods never see
        // a null list.
        super();
        this._netcdfList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vNetcdf
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addNetcdf(
            final nl.ixvodex.fews.castor.archive.ExternalForecastNetcdfComplexType vNetcdf)
    throws java.lang.IndexOutOfBoundsException {
        // No check is made before appending, so null entries and duplicates are accepted.
        this._netcdfList.add(vNetcdf);
    }

    /**
     * 
     * 
     * @param index
     * @param vNetcdf
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addNetcdf(
            final int index,
            final nl.ixvodex.fews.castor.archive.ExternalForecastNetcdfComplexType vNetcdf)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList.add throws IndexOutOfBoundsException unless 0 <= index <= size. An index equal
        // to the size appends at the end.
        this._netcdfList.add(index, vNetcdf);
    }

    /**
     * Method clearNetcdf.
     */
    public void clearNetcdf(
    ) {
        this._netcdfList.clear();
    }

    /**
     * Method enumerateNetcdf.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.archive.ExternalForecastNetcdfComplexType
     * elements
     */
    public java.util.Enumeration enumerateNetcdf(
    ) {
        // The enumeration walks the live list. Changing the list while enumerating makes the
        // underlying ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._netcdfList.iterator());
    }

    /**
     * Method getNetcdf.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.archive.ExternalForecastNetcdfComplexType
     * at the given index
     */
    public nl.ixvodex.fews.castor.archive.ExternalForecastNetcdfComplexType getNetcdf(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._netcdfList.size()) {
            throw new IndexOutOfBoundsException();
        }
    
        return (nl.ixvodex.fews.castor.archive.ExternalForecastNetcdfComplexType) _netcdfList.get(index);
    }

    /**
     * Method getNetcdf.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.archive.ExternalForecastNetcdfComplexType[] getNetcdf(
    ) {
        // The empty array only fixes the element type, and toArray allocates a new array of the
        // list's size. For example, 3 entries give a length-3 array, and changing that array does
        // not change the list.
        final nl.ixvodex.fews.castor.archive.ExternalForecastNetcdfComplexType[] array = new nl.ixvodex.fews.castor.archive.ExternalForecastNetcdfComplexType[0];
        return (nl.ixvodex.fews.castor.archive.ExternalForecastNetcdfComplexType[]) this._netcdfList.toArray(array);
    }

    /**
     * Method getNetcdfCount.
     * 
     * @return the size of this collection
     */
    public int getNetcdfCount(
    ) {
        return this._netcdfList.size();
    }

    /**
     * Returns the value of field 'sharedGeneralSettingsGroup'.
     * 
     * @return SharedGeneralSettingsGroup
     * @return the value of field 'sharedGeneralSettingsGroup'.
     */
    public nl.ixvodex.fews.castor.archive.SharedGeneralSettingsGroup getSharedGeneralSettingsGroup(
    ) {
        return this._sharedGeneralSettingsGroup;
    }

    /**
     * Returns the value of field 'version'.
     * 
     * @return MetaDataVersionType
     * @return the value of field 'version'.
     */
    public nl.ixvodex.fews.castor.archive.types.MetaDataVersionType getVersion(
    ) {
        return this._version;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Any ValidationException is turned into false and its reason is lost, so call validate to
        // see why an object is invalid.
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
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Marshals this object using the descriptor registered for its class. A
        // ValidationException means the object does not meet the schema.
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
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeNetcdf.
     * 
     * @param vNetcdf
     * @return true if the object was removed from the collection.
     */
    public boolean removeNetcdf(
            final nl.ixvodex.fews.castor.archive.ExternalForecastNetcdfComplexType vNetcdf) {
        // ArrayList.remove compares with equals and removes only the first matching entry.
        boolean removed = _netcdfList.remove(vNetcdf);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vNetcdf
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setNetcdf(
            final int index,
            final nl.ixvodex.fews.castor.archive.ExternalForecastNetcdfComplexType vNetcdf)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._netcdfList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._netcdfList.set(index, vNetcdf);
    }

    /**
     * 
     * 
     * @param vNetcdfArray
     */
    public void setNetcdf(
            final nl.ixvodex.fews.castor.archive.ExternalForecastNetcdfComplexType[] vNetcdfArray) {
        //-- copy array
        _netcdfList.clear();
    
        // The list is cleared before copying. A null array therefore leaves the list empty and
        // then throws NullPointerException on the length access. Entries are copied by reference.
        for (int i = 0; i < vNetcdfArray.length; i++) {
                this._netcdfList.add(vNetcdfArray[i]);
        }
    }

    /**
     * Sets the value of field 'sharedGeneralSettingsGroup'.
     * 
     * @param sharedGeneralSettingsGroup the value of field
     * 'sharedGeneralSettingsGroup'.
     */
    public void setSharedGeneralSettingsGroup(
            final nl.ixvodex.fews.castor.archive.SharedGeneralSettingsGroup sharedGeneralSettingsGroup) {
        this._sharedGeneralSettingsGroup = sharedGeneralSettingsGroup;
    }

    /**
     * Sets the value of field 'version'.
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(
            final nl.ixvodex.fews.castor.archive.types.MetaDataVersionType version) {
        this._version = version;
    }

    /**
     * Method unmarshalExternalForecastMetaDataComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.archive.ExternalForecastMetaDataComplexType
     */
    public static nl.ixvodex.fews.castor.archive.ExternalForecastMetaDataComplexType unmarshalExternalForecastMetaDataComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Unmarshaller.unmarshal returns Object, and the cast holds because this class is passed
        // as the target.
        return (nl.ixvodex.fews.castor.archive.ExternalForecastMetaDataComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.archive.ExternalForecastMetaDataComplexType.class, reader);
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
        // A new Validator is created on each call. It checks the limits set in the descriptor,
        // such as the minimum of one netcdf entry.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
