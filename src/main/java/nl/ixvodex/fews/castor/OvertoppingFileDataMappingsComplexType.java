package nl.ixvodex.fews.castor;

/**
 * Class OvertoppingFileDataMappingsComplexType.
 */
public class OvertoppingFileDataMappingsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.OvertoppingFileDataMappingComplexType> _mappingList;

    private java.lang.String _id;


      //----------------/
     //- Constructors -/
    //----------------/

    public OvertoppingFileDataMappingsComplexType() {
        super();
        this._mappingList = new java.util.ArrayList<nl.ixvodex.fews.castor.OvertoppingFileDataMappingComplexType>();
    } //-- nl.ixvodex.fews.castor.OvertoppingFileDataMappingsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addMapping.
     * 
     * @param vMapping
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addMapping(
            final nl.ixvodex.fews.castor.OvertoppingFileDataMappingComplexType vMapping)
    throws java.lang.IndexOutOfBoundsException {
        this._mappingList.add(vMapping);
    }

    /**
     * Method enumerateMapping.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration<? extends nl.ixvodex.fews.castor.OvertoppingFileDataMappingComplexType> enumerateMapping(
    ) {
        return java.util.Collections.enumeration(this._mappingList);
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Method getMapping.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.OvertoppingFileDataMappingComplexType[] getMapping(
    ) {
        nl.ixvodex.fews.castor.OvertoppingFileDataMappingComplexType[] array = new nl.ixvodex.fews.castor.OvertoppingFileDataMappingComplexType[0];
        return this._mappingList.toArray(array);
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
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
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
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

}
