package nl.ixvodex.fews.castor;

/**
 * Class MecGeneralComplexType.
 */
public class MecGeneralComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _rootDir;

    private java.lang.String _workDir;


      //----------------/
     //- Constructors -/
    //----------------/

    public MecGeneralComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.MecGeneralComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'rootDir'.
     * 
     * @return the value of field 'RootDir'.
     */
    public java.lang.String getRootDir(
    ) {
        return this._rootDir;
    }

    /**
     * Returns the value of field 'workDir'.
     * 
     * @return the value of field 'WorkDir'.
     */
    public java.lang.String getWorkDir(
    ) {
        return this._workDir;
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
     * Sets the value of field 'rootDir'.
     * 
     * @param rootDir the value of field 'rootDir'.
     */
    public void setRootDir(
            final java.lang.String rootDir) {
        this._rootDir = rootDir;
    }

    /**
     * Sets the value of field 'workDir'.
     * 
     * @param workDir the value of field 'workDir'.
     */
    public void setWorkDir(
            final java.lang.String workDir) {
        this._workDir = workDir;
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
