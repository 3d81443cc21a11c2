package nl.ixvodex.fews.castor;

/**
 * Class TaskRunKeyComplexType.
 */
public class TaskRunKeyComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _taskRunId;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskRunKeyComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TaskRunKeyComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'taskRunId'.
     * 
     * @return the value of field 'TaskRunId'.
     */
    public java.lang.String getTaskRunId(
    ) {
        return this._taskRunId;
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
     * Sets the value of field 'taskRunId'.
     * 
     * @param taskRunId the value of field 'taskRunId'.
     */
    public void setTaskRunId(
            final java.lang.String taskRunId) {
        this._taskRunId = taskRunId;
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
