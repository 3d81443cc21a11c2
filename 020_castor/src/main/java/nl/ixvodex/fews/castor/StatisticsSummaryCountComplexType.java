package nl.ixvodex.fews.castor;

/**
 * Class StatisticsSummaryCountComplexType.
 */
public class StatisticsSummaryCountComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _includeMissingValues;

    /**
     * keeps track of state for field: _includeMissingValues
     */
    private boolean _has_includeMissingValues;


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsSummaryCountComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.StatisticsSummaryCountComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteIncludeMissingValues(
    ) {
        this._has_includeMissingValues= false;
    }

    /**
     * Returns the value of field 'includeMissingValues'.
     * 
     * @return the value of field 'IncludeMissingValues'.
     */
    public boolean getIncludeMissingValues(
    ) {
        return this._includeMissingValues;
    }

    /**
     * Method hasIncludeMissingValues.
     * 
     * @return true if at least one IncludeMissingValues has been added
     */
    public boolean hasIncludeMissingValues(
    ) {
        return this._has_includeMissingValues;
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
     * Sets the value of field 'includeMissingValues'.
     * 
     * @param includeMissingValues the value of field 'includeMissingValues'.
     */
    public void setIncludeMissingValues(
            final boolean includeMissingValues) {
        this._includeMissingValues = includeMissingValues;
        this._has_includeMissingValues = true;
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
