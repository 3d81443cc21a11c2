package nl.ixvodex.fews.castor;

/**
 * Class WorkflowType.
 */
public class WorkflowType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _coldStateId;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _stateSearchPeriodStart;

    private java.lang.String _workflowId;


      //----------------/
     //- Constructors -/
    //----------------/

    public WorkflowType() {
        super();
    } //-- nl.ixvodex.fews.castor.WorkflowType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'coldStateId'.
     * 
     * @return the value of field 'ColdStateId'.
     */
    public java.lang.String getColdStateId(
    ) {
        return this._coldStateId;
    }

    /**
     * Returns the value of field 'stateSearchPeriodStart'.
     * 
     * @return the value of field 'StateSearchPeriodStart'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getStateSearchPeriodStart(
    ) {
        return this._stateSearchPeriodStart;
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
     * Sets the value of field 'coldStateId'.
     * 
     * @param coldStateId the value of field 'coldStateId'.
     */
    public void setColdStateId(
            final java.lang.String coldStateId) {
        this._coldStateId = coldStateId;
    }

    /**
     * Sets the value of field 'stateSearchPeriodStart'.
     * 
     * @param stateSearchPeriodStart the value of field 'stateSearchPeriodStart'.
     */
    public void setStateSearchPeriodStart(
            final nl.ixvodex.fews.castor.TimeSpanComplexType stateSearchPeriodStart) {
        this._stateSearchPeriodStart = stateSearchPeriodStart;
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
