package nl.ixvodex.fews.castor;

/**
 * Class ParameterNodeParametersTableComplexType.
 */
public class ParameterNodeParametersTableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _parameterKeyColumn;

    private java.lang.String _parameterNodeKeyColumn;

    private java.lang.String _table;


      //----------------/
     //- Constructors -/
    //----------------/

    public ParameterNodeParametersTableComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ParameterNodeParametersTableComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'parameterKeyColumn'.
     * 
     * @return the value of field 'ParameterKeyColumn'.
     */
    public java.lang.String getParameterKeyColumn(
    ) {
        return this._parameterKeyColumn;
    }

    /**
     * Returns the value of field 'parameterNodeKeyColumn'.
     * 
     * @return the value of field 'ParameterNodeKeyColumn'.
     */
    public java.lang.String getParameterNodeKeyColumn(
    ) {
        return this._parameterNodeKeyColumn;
    }

    /**
     * Returns the value of field 'table'.
     * 
     * @return the value of field 'Table'.
     */
    public java.lang.String getTable(
    ) {
        return this._table;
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
     * Sets the value of field 'parameterKeyColumn'.
     * 
     * @param parameterKeyColumn the value of field 'parameterKeyColumn'.
     */
    public void setParameterKeyColumn(
            final java.lang.String parameterKeyColumn) {
        this._parameterKeyColumn = parameterKeyColumn;
    }

    /**
     * Sets the value of field 'parameterNodeKeyColumn'.
     * 
     * @param parameterNodeKeyColumn the value of field 'parameterNodeKeyColumn'.
     */
    public void setParameterNodeKeyColumn(
            final java.lang.String parameterNodeKeyColumn) {
        this._parameterNodeKeyColumn = parameterNodeKeyColumn;
    }

    /**
     * Sets the value of field 'table'.
     * 
     * @param table the value of field 'table'.
     */
    public void setTable(
            final java.lang.String table) {
        this._table = table;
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
