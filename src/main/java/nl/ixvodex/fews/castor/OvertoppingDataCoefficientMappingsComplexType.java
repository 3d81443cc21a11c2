package nl.ixvodex.fews.castor;

/**
 * Class OvertoppingDataCoefficientMappingsComplexType.
 */
public class OvertoppingDataCoefficientMappingsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.OvertoppingDataCoefficientComplexType> _coefficientList;

    private java.lang.String _id;


      //----------------/
     //- Constructors -/
    //----------------/

    public OvertoppingDataCoefficientMappingsComplexType() {
        super();
        this._coefficientList = new java.util.ArrayList<nl.ixvodex.fews.castor.OvertoppingDataCoefficientComplexType>();
    } //-- nl.ixvodex.fews.castor.OvertoppingDataCoefficientMappingsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addCoefficient.
     * 
     * @param vCoefficient
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addCoefficient(
            final nl.ixvodex.fews.castor.OvertoppingDataCoefficientComplexType vCoefficient)
    throws java.lang.IndexOutOfBoundsException {
        this._coefficientList.add(vCoefficient);
    }

    /**
     * Method enumerateCoefficient.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration<? extends nl.ixvodex.fews.castor.OvertoppingDataCoefficientComplexType> enumerateCoefficient(
    ) {
        return java.util.Collections.enumeration(this._coefficientList);
    }

    /**
     * Method getCoefficient.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.OvertoppingDataCoefficientComplexType[] getCoefficient(
    ) {
        nl.ixvodex.fews.castor.OvertoppingDataCoefficientComplexType[] array = new nl.ixvodex.fews.castor.OvertoppingDataCoefficientComplexType[0];
        return this._coefficientList.toArray(array);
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
