package nl.ixvodex.fews.castor;

/**
 * Class SampleSpanComplexType.
 */
public class SampleSpanComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private long _amount;

    /**
     * keeps track of state for field: _amount
     */
    private boolean _has_amount;


      //----------------/
     //- Constructors -/
    //----------------/

    public SampleSpanComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SampleSpanComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteAmount(
    ) {
        this._has_amount= false;
    }

    /**
     * Returns the value of field 'amount'.
     * 
     * @return the value of field 'Amount'.
     */
    public long getAmount(
    ) {
        return this._amount;
    }

    /**
     * Method hasAmount.
     * 
     * @return true if at least one Amount has been added
     */
    public boolean hasAmount(
    ) {
        return this._has_amount;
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
     * Sets the value of field 'amount'.
     * 
     * @param amount the value of field 'amount'.
     */
    public void setAmount(
            final long amount) {
        this._amount = amount;
        this._has_amount = true;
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
