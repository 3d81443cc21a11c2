package nl.ixvodex.fews.castor.pi;

/**
 * Class DataClusterGeneralComplexType.
 */
public class DataClusterGeneralComplexType implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * The description of the data cluster
     */
    private java.lang.String _description;

    /**
     * The root directory to store this data cluster
     */
    private java.lang.String _rootDir;

    /**
     * The physical directory to store all the binaray buffer files
     */
    private java.lang.String _dataDir;

    /**
     * The data cluster definition (template) used to create this
     * cluster
     */
    private java.lang.String _dataClusterDefinition;

    /**
     * timezone
     */
    private double _timeZone;

    /**
     * keeps track of state for field: _timeZone
     */
    private boolean _has_timeZone;


      //----------------/
     //- Constructors -/
    //----------------/

    public DataClusterGeneralComplexType() {
        // All strings start null, and the time zone starts at 0.0 with its presence flag false.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method deleteTimeZone
     */
    public void deleteTimeZone() {
        // Only the flag is cleared. getTimeZone still returns the last value set, so callers check
        // hasTimeZone first.
        this._has_timeZone= false;
    }

    /**
     * Returns the value of field 'dataClusterDefinition'. The
     * field 'dataClusterDefinition' has the following description:
     * The data cluster definition (template) used to create this
     * cluster
     * 
     * @return the value of field 'DataClusterDefinition'.
     */
    public java.lang.String getDataClusterDefinition() {
        return this._dataClusterDefinition;
    }

    /**
     * Returns the value of field 'dataDir'. The field 'dataDir'
     * has the following description: The physical directory to
     * store all the binaray buffer files
     * 
     * @return the value of field 'DataDir'.
     */
    public java.lang.String getDataDir() {
        return this._dataDir;
    }

    /**
     * Returns the value of field 'description'. The field
     * 'description' has the following description: The description
     * of the data cluster
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription() {
        return this._description;
    }

    /**
     * Returns the value of field 'rootDir'. The field 'rootDir'
     * has the following description: The root directory to store
     * this data cluster
     * 
     * @return the value of field 'RootDir'.
     */
    public java.lang.String getRootDir() {
        return this._rootDir;
    }

    /**
     * Returns the value of field 'timeZone'. The field 'timeZone'
     * has the following description: timezone
     * 
     * @return the value of field 'TimeZone'.
     */
    public double getTimeZone() {
        // 0.0 is both the unset value and a legal setting, so only hasTimeZone tells them apart.
        return this._timeZone;
    }

    /**
     * Method hasTimeZone
     */
    public boolean hasTimeZone() {
        return this._has_timeZone;
    }

    /**
     * Method isValid
     */
    public boolean isValid() {
        try {
            // Any ValidationException becomes false and its message is lost; call validate to
            // learn the reason.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor looks up the descriptor for the runtime class and may reject invalid content,
        // hence the declared ValidationException.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'dataClusterDefinition'. The field
     * 'dataClusterDefinition' has the following description: The
     * data cluster definition (template) used to create this
     * cluster
     * 
     * @param dataClusterDefinition the value of field
     * 'dataClusterDefinition'.
     */
    public void setDataClusterDefinition(final java.lang.String dataClusterDefinition) {
        this._dataClusterDefinition = dataClusterDefinition;
    }

    /**
     * Sets the value of field 'dataDir'. The field 'dataDir' has
     * the following description: The physical directory to store
     * all the binaray buffer files
     * 
     * @param dataDir the value of field 'dataDir'.
     */
    public void setDataDir(final java.lang.String dataDir) {
        // Stored as given, including null; no check is made here that the directory exists.
        this._dataDir = dataDir;
    }

    /**
     * Sets the value of field 'description'. The field
     * 'description' has the following description: The description
     * of the data cluster
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'rootDir'. The field 'rootDir' has
     * the following description: The root directory to store this
     * data cluster
     * 
     * @param rootDir the value of field 'rootDir'.
     */
    public void setRootDir(final java.lang.String rootDir) {
        this._rootDir = rootDir;
    }

    /**
     * Sets the value of field 'timeZone'. The field 'timeZone' has
     * the following description: timezone
     * 
     * @param timeZone the value of field 'timeZone'.
     */
    public void setTimeZone(final double timeZone) {
        this._timeZone = timeZone;
        // The flag is set on every call, so setting 0.0 still counts as present.
        this._has_timeZone = true;
    }

    /**
     * Method unmarshalDataClusterGeneralComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.pi.DataClusterGeneralComplexType unmarshalDataClusterGeneralComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the unmarshaller is asked for this exact class.
        return (nl.ixvodex.fews.castor.pi.DataClusterGeneralComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.pi.DataClusterGeneralComplexType.class, reader);
    }

    /**
     * Method validate
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator per call, so no state carries over between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
