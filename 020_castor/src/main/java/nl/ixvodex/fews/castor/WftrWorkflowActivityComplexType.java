package nl.ixvodex.fews.castor;

/**
 * Class WftrWorkflowActivityComplexType.
 */
public class WftrWorkflowActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TaskPropertiesComplexType _taskProperties;

    private nl.ixvodex.fews.castor.WftrWorkflowGroup _wftrWorkflowGroup;

    private java.lang.String _workflowId;


      //----------------/
     //- Constructors -/
    //----------------/

    public WftrWorkflowActivityComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WftrWorkflowActivityComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'taskProperties'.
     * 
     * @return the value of field 'TaskProperties'.
     */
    public nl.ixvodex.fews.castor.TaskPropertiesComplexType getTaskProperties(
    ) {
        return this._taskProperties;
    }

    /**
     * Returns the value of field 'wftrWorkflowGroup'.
     * 
     * @return the value of field 'WftrWorkflowGroup'.
     */
    public nl.ixvodex.fews.castor.WftrWorkflowGroup getWftrWorkflowGroup(
    ) {
        return this._wftrWorkflowGroup;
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
     * Sets the value of field 'taskProperties'.
     * 
     * @param taskProperties the value of field 'taskProperties'.
     */
    public void setTaskProperties(
            final nl.ixvodex.fews.castor.TaskPropertiesComplexType taskProperties) {
        this._taskProperties = taskProperties;
    }

    /**
     * Sets the value of field 'wftrWorkflowGroup'.
     * 
     * @param wftrWorkflowGroup the value of field 'wftrWorkflowGroup'.
     */
    public void setWftrWorkflowGroup(
            final nl.ixvodex.fews.castor.WftrWorkflowGroup wftrWorkflowGroup) {
        this._wftrWorkflowGroup = wftrWorkflowGroup;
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
