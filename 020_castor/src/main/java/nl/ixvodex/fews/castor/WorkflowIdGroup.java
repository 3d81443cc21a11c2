package nl.ixvodex.fews.castor;

/**
 * Class WorkflowIdGroup.
 */
public class WorkflowIdGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _workflowId;

    private java.lang.String _workflowIdPattern;


      //----------------/
     //- Constructors -/
    //----------------/

    public WorkflowIdGroup() {
        super();
    } //-- nl.ixvodex.fews.castor.WorkflowIdGroup()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Returns the value of field 'workflowIdPattern'.
     * 
     * @return the value of field 'WorkflowIdPattern'.
     */
    public java.lang.String getWorkflowIdPattern(
    ) {
        return this._workflowIdPattern;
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
     * Sets the value of field 'workflowId'.
     * 
     * @param workflowId the value of field 'workflowId'.
     */
    public void setWorkflowId(
            final java.lang.String workflowId) {
        this._workflowId = workflowId;
    }

    /**
     * Sets the value of field 'workflowIdPattern'.
     * 
     * @param workflowIdPattern the value of field 'workflowIdPattern'.
     */
    public void setWorkflowIdPattern(
            final java.lang.String workflowIdPattern) {
        this._workflowIdPattern = workflowIdPattern;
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
