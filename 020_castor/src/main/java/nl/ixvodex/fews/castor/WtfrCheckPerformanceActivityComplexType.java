package nl.ixvodex.fews.castor;

/**
 * Class WtfrCheckPerformanceActivityComplexType.
 */
public class WtfrCheckPerformanceActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSpanComplexType _maximumRuntime;

    private nl.ixvodex.fews.castor.DateTimeComplexType _systemTime;

    private java.lang.String _workflowId;


      //----------------/
     //- Constructors -/
    //----------------/

    public WtfrCheckPerformanceActivityComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WtfrCheckPerformanceActivityComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'maximumRuntime'.
     * 
     * @return the value of field 'MaximumRuntime'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getMaximumRuntime(
    ) {
        return this._maximumRuntime;
    }

    /**
     * Returns the value of field 'systemTime'.
     * 
     * @return the value of field 'SystemTime'.
     */
    public nl.ixvodex.fews.castor.DateTimeComplexType getSystemTime(
    ) {
        return this._systemTime;
    }

    /**
     * Returns the value of field 'workflowId'.
     * 
     * @return the value of field 'WorkflowId'.
     */
    public java.lang.String getWorkflowId(
    ) {
        return this._workflowId;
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
     * Sets the value of field 'maximumRuntime'.
     * 
     * @param maximumRuntime the value of field 'maximumRuntime'.
     */
    public void setMaximumRuntime(
            final nl.ixvodex.fews.castor.TimeSpanComplexType maximumRuntime) {
        this._maximumRuntime = maximumRuntime;
    }

    /**
     * Sets the value of field 'systemTime'.
     * 
     * @param systemTime the value of field 'systemTime'.
     */
    public void setSystemTime(
            final nl.ixvodex.fews.castor.DateTimeComplexType systemTime) {
        this._systemTime = systemTime;
    }

    /**
     * Sets the value of field 'workflowId'.
     * 
     * @param workflowId the value of field 'workflowId'.
     */
    public void setWorkflowId(
            final java.lang.String workflowId) {
        this._workflowId = workflowId;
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
