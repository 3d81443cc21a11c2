package nl.ixvodex.fews.castor;

/**
 * Class RowPerLocationCsvTableComplexTypeChoice2Item.
 */
public class RowPerLocationCsvTableComplexTypeChoice2Item implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.FunctionColumnComplexType _column;

    private nl.ixvodex.fews.castor.RepeatingFunctionColumnGroupComplexType _repeatingColumnGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public RowPerLocationCsvTableComplexTypeChoice2Item() {
        super();
    } //-- nl.ixvodex.fews.castor.RowPerLocationCsvTableComplexTypeChoice2Item()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'column'.
     * 
     * @return the value of field 'Column'.
     */
    public nl.ixvodex.fews.castor.FunctionColumnComplexType getColumn(
    ) {
        return this._column;
    }

    /**
     * Returns the value of field 'repeatingColumnGroup'.
     * 
     * @return the value of field 'RepeatingColumnGroup'.
     */
    public nl.ixvodex.fews.castor.RepeatingFunctionColumnGroupComplexType getRepeatingColumnGroup(
    ) {
        return this._repeatingColumnGroup;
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
     * Sets the value of field 'column'.
     * 
     * @param column the value of field 'column'.
     */
    public void setColumn(
            final nl.ixvodex.fews.castor.FunctionColumnComplexType column) {
        this._column = column;
    }

    /**
     * Sets the value of field 'repeatingColumnGroup'.
     * 
     * @param repeatingColumnGroup the value of field 'repeatingColumnGroup'.
     */
    public void setRepeatingColumnGroup(
            final nl.ixvodex.fews.castor.RepeatingFunctionColumnGroupComplexType repeatingColumnGroup) {
        this._repeatingColumnGroup = repeatingColumnGroup;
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
