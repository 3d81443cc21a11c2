package nl.ixvodex.fews.castor;

/**
 * Class ActivitiesComplexType.
 */
public class ActivitiesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.StartUpActivitiesComplexType _startUpActivities;

    private nl.ixvodex.fews.castor.ExportActivitiesComplexType _exportActivities;

    private nl.ixvodex.fews.castor.WaitActivitiesComplexType _waitActivities;

    private nl.ixvodex.fews.castor.ExecuteActivitiesComplexType _executeActivities;

    private nl.ixvodex.fews.castor.ImportActivitiesComplexType _importActivities;

    private nl.ixvodex.fews.castor.ShutDownActivitiesComplexType _shutDownActivities;


      //----------------/
     //- Constructors -/
    //----------------/

    public ActivitiesComplexType() {
        // None of the six activity groups is created here, so every getter returns null until its
        // setter is called or the element is unmarshalled.
        super();
    } //-- nl.ixvodex.fews.castor.ActivitiesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'executeActivities'.
     * 
     * @return the value of field 'ExecuteActivities'.
     */
    public nl.ixvodex.fews.castor.ExecuteActivitiesComplexType getExecuteActivities(
    ) {
        // May return null; callers must check before use.
        return this._executeActivities;
    }

    /**
     * Returns the value of field 'exportActivities'.
     * 
     * @return the value of field 'ExportActivities'.
     */
    public nl.ixvodex.fews.castor.ExportActivitiesComplexType getExportActivities(
    ) {
        return this._exportActivities;
    }

    /**
     * Returns the value of field 'importActivities'.
     * 
     * @return the value of field 'ImportActivities'.
     */
    public nl.ixvodex.fews.castor.ImportActivitiesComplexType getImportActivities(
    ) {
        return this._importActivities;
    }

    /**
     * Returns the value of field 'shutDownActivities'.
     * 
     * @return the value of field 'ShutDownActivities'.
     */
    public nl.ixvodex.fews.castor.ShutDownActivitiesComplexType getShutDownActivities(
    ) {
        return this._shutDownActivities;
    }

    /**
     * Returns the value of field 'startUpActivities'.
     * 
     * @return the value of field 'StartUpActivities'.
     */
    public nl.ixvodex.fews.castor.StartUpActivitiesComplexType getStartUpActivities(
    ) {
        return this._startUpActivities;
    }

    /**
     * Returns the value of field 'waitActivities'.
     * 
     * @return the value of field 'WaitActivities'.
     */
    public nl.ixvodex.fews.castor.WaitActivitiesComplexType getWaitActivities(
    ) {
        return this._waitActivities;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Any ValidationException becomes false and its message is lost; call validate() to get
        // the reason.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Only non-null activity groups are written, through the descriptor Castor looks up for
        // this class.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'executeActivities'.
     * 
     * @param executeActivities the value of field 'executeActivitie
     * s'.
     */
    public void setExecuteActivities(
            final nl.ixvodex.fews.castor.ExecuteActivitiesComplexType executeActivities) {
        // Passing null clears the group, and no other group is touched.
        this._executeActivities = executeActivities;
    }

    /**
     * Sets the value of field 'exportActivities'.
     * 
     * @param exportActivities the value of field 'exportActivitie
     * s'.
     */
    public void setExportActivities(
            final nl.ixvodex.fews.castor.ExportActivitiesComplexType exportActivities) {
        this._exportActivities = exportActivities;
    }

    /**
     * Sets the value of field 'importActivities'.
     * 
     * @param importActivities the value of field 'importActivitie
     * s'.
     */
    public void setImportActivities(
            final nl.ixvodex.fews.castor.ImportActivitiesComplexType importActivities) {
        this._importActivities = importActivities;
    }

    /**
     * Sets the value of field 'shutDownActivities'.
     * 
     * @param shutDownActivities the value of field
     * 'shutDownActivities'.
     */
    public void setShutDownActivities(
            final nl.ixvodex.fews.castor.ShutDownActivitiesComplexType shutDownActivities) {
        this._shutDownActivities = shutDownActivities;
    }

    /**
     * Sets the value of field 'startUpActivities'.
     * 
     * @param startUpActivities the value of field
     * 'startUpActivities'.
     */
    public void setStartUpActivities(
            final nl.ixvodex.fews.castor.StartUpActivitiesComplexType startUpActivities) {
        // Each setter stores the given reference directly, so later changes to that object show
        // through this one.
        this._startUpActivities = startUpActivities;
    }

    /**
     * Sets the value of field 'waitActivities'.
     * 
     * @param waitActivities the value of field 'waitActivities'.
     */
    public void setWaitActivities(
            final nl.ixvodex.fews.castor.WaitActivitiesComplexType waitActivities) {
        this._waitActivities = waitActivities;
    }

    /**
     * Method unmarshalActivitiesComplexType.
     * 
     * @param reader
     * @return the unmarshaled ActivitiesComplexType
     */
    public static nl.ixvodex.fews.castor.ActivitiesComplexType unmarshalActivitiesComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the unmarshaller is asked for ActivitiesComplexType explicitly.
        return (nl.ixvodex.fews.castor.ActivitiesComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ActivitiesComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // Checks the set groups against this class's descriptor, and a new Validator is made each
        // call.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
