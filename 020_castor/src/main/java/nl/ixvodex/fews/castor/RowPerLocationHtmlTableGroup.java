package nl.ixvodex.fews.castor;

/**
 * Class RowPerLocationHtmlTableGroup.
 */
public class RowPerLocationHtmlTableGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RowPerLocationHtmlTableComplexType _rowPerLocationHtmlTable;

    private nl.ixvodex.fews.castor.RowPerLocationHtmlTableInstanceComplexType _rowPerLocationHtmlTableInstance;


      //----------------/
     //- Constructors -/
    //----------------/

    public RowPerLocationHtmlTableGroup() {
        super();
    } //-- nl.ixvodex.fews.castor.RowPerLocationHtmlTableGroup()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'rowPerLocationHtmlTable'.
     * 
     * @return the value of field 'RowPerLocationHtmlTable'.
     */
    public nl.ixvodex.fews.castor.RowPerLocationHtmlTableComplexType getRowPerLocationHtmlTable(
    ) {
        return this._rowPerLocationHtmlTable;
    }

    /**
     * Returns the value of field 'rowPerLocationHtmlTableInstance'.
     * 
     * @return the value of field 'RowPerLocationHtmlTableInstance'.
     */
    public nl.ixvodex.fews.castor.RowPerLocationHtmlTableInstanceComplexType getRowPerLocationHtmlTableInstance(
    ) {
        return this._rowPerLocationHtmlTableInstance;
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
     * Sets the value of field 'rowPerLocationHtmlTable'.
     * 
     * @param rowPerLocationHtmlTable the value of field 'rowPerLocationHtmlTable'.
     */
    public void setRowPerLocationHtmlTable(
            final nl.ixvodex.fews.castor.RowPerLocationHtmlTableComplexType rowPerLocationHtmlTable) {
        this._rowPerLocationHtmlTable = rowPerLocationHtmlTable;
    }

    /**
     * Sets the value of field 'rowPerLocationHtmlTableInstance'.
     * 
     * @param rowPerLocationHtmlTableInstance the value of field 'rowPerLocationHtmlTableInstance'.
     */
    public void setRowPerLocationHtmlTableInstance(
            final nl.ixvodex.fews.castor.RowPerLocationHtmlTableInstanceComplexType rowPerLocationHtmlTableInstance) {
        this._rowPerLocationHtmlTableInstance = rowPerLocationHtmlTableInstance;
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
