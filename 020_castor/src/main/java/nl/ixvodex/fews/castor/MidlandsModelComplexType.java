package nl.ixvodex.fews.castor;

/**
 * Class MidlandsModelComplexType.
 */
public class MidlandsModelComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.DodoComplexType _dodo;

    private nl.ixvodex.fews.castor.McrmComplexType _mcrm;


      //----------------/
     //- Constructors -/
    //----------------/

    public MidlandsModelComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.MidlandsModelComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'dodo'.
     * 
     * @return the value of field 'Dodo'.
     */
    public nl.ixvodex.fews.castor.DodoComplexType getDodo(
    ) {
        return this._dodo;
    }

    /**
     * Returns the value of field 'mcrm'.
     * 
     * @return the value of field 'Mcrm'.
     */
    public nl.ixvodex.fews.castor.McrmComplexType getMcrm(
    ) {
        return this._mcrm;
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
     * Sets the value of field 'dodo'.
     * 
     * @param dodo the value of field 'dodo'.
     */
    public void setDodo(
            final nl.ixvodex.fews.castor.DodoComplexType dodo) {
        this._dodo = dodo;
    }

    /**
     * Sets the value of field 'mcrm'.
     * 
     * @param mcrm the value of field 'mcrm'.
     */
    public void setMcrm(
            final nl.ixvodex.fews.castor.McrmComplexType mcrm) {
        this._mcrm = mcrm;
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
