package nl.ixvodex.fews.castor;

/**
 * Class SouthernTransferFunctionsConfigType.
 */
public class SouthernTransferFunctionsConfigType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.SouthernTransferFunctionsArgumentComplexType _arguments;

    private nl.ixvodex.fews.castor.SouthernTransferFunctionsFolderNamesComplexType _directories;

    private nl.ixvodex.fews.castor.SouthernTransferFunctionsFileNamesComplexType _files;


      //----------------/
     //- Constructors -/
    //----------------/

    public SouthernTransferFunctionsConfigType() {
        super();
    } //-- nl.ixvodex.fews.castor.SouthernTransferFunctionsConfigType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'arguments'.
     * 
     * @return the value of field 'Arguments'.
     */
    public nl.ixvodex.fews.castor.SouthernTransferFunctionsArgumentComplexType getArguments(
    ) {
        return this._arguments;
    }

    /**
     * Returns the value of field 'directories'.
     * 
     * @return the value of field 'Directories'.
     */
    public nl.ixvodex.fews.castor.SouthernTransferFunctionsFolderNamesComplexType getDirectories(
    ) {
        return this._directories;
    }

    /**
     * Returns the value of field 'files'.
     * 
     * @return the value of field 'Files'.
     */
    public nl.ixvodex.fews.castor.SouthernTransferFunctionsFileNamesComplexType getFiles(
    ) {
        return this._files;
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
     * Sets the value of field 'arguments'.
     * 
     * @param arguments the value of field 'arguments'.
     */
    public void setArguments(
            final nl.ixvodex.fews.castor.SouthernTransferFunctionsArgumentComplexType arguments) {
        this._arguments = arguments;
    }

    /**
     * Sets the value of field 'directories'.
     * 
     * @param directories the value of field 'directories'.
     */
    public void setDirectories(
            final nl.ixvodex.fews.castor.SouthernTransferFunctionsFolderNamesComplexType directories) {
        this._directories = directories;
    }

    /**
     * Sets the value of field 'files'.
     * 
     * @param files the value of field 'files'.
     */
    public void setFiles(
            final nl.ixvodex.fews.castor.SouthernTransferFunctionsFileNamesComplexType files) {
        this._files = files;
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
