package nl.ixvodex.fews.castor;

/**
 * Class PCRasterModelFilesComplexTypeChoice.
 */
public class PCRasterModelFilesComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _pcrasterModFile;

    private java.lang.String _pcrasterXMLFile;


      //----------------/
     //- Constructors -/
    //----------------/

    public PCRasterModelFilesComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.PCRasterModelFilesComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'pcrasterModFile'.
     * 
     * @return the value of field 'PcrasterModFile'.
     */
    public java.lang.String getPcrasterModFile(
    ) {
        return this._pcrasterModFile;
    }

    /**
     * Returns the value of field 'pcrasterXMLFile'.
     * 
     * @return the value of field 'PcrasterXMLFile'.
     */
    public java.lang.String getPcrasterXMLFile(
    ) {
        return this._pcrasterXMLFile;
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
     * Sets the value of field 'pcrasterModFile'.
     * 
     * @param pcrasterModFile the value of field 'pcrasterModFile'.
     */
    public void setPcrasterModFile(
            final java.lang.String pcrasterModFile) {
        this._pcrasterModFile = pcrasterModFile;
    }

    /**
     * Sets the value of field 'pcrasterXMLFile'.
     * 
     * @param pcrasterXMLFile the value of field 'pcrasterXMLFile'.
     */
    public void setPcrasterXMLFile(
            final java.lang.String pcrasterXMLFile) {
        this._pcrasterXMLFile = pcrasterXMLFile;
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
