package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ActivityComplexTypeChoice.
 * 
 */
@SuppressWarnings("serial")
public class ActivityComplexTypeChoice implements java.io.Serializable {

    //-----------/
    //- Members -/
    //-----------/

    /**
     * Class ActivityComplexTypeChoiceSequence.
     * 
     */
    private nl.ixvodex.fews.castor.ActivityComplexTypeChoiceSequence _activityComplexTypeChoiceSequence;

    /**
     * workflow ID to execute in this activity.
     * 
     */
    private java.lang.String _workflowId;

    /**
     * predefinedActivity.
     * 
     */
    private nl.ixvodex.fews.castor.types.PredefinedActivity _predefinedActivity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ActivityComplexTypeChoice() {
        // All three branches start as null. The descriptor declares them as an XML choice, so a
        // caller is expected to set one of the sequence, the workflow ID or the predefined
        // activity before validating or marshalling.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'activityComplexTypeChoiceSequence'.
     * 
     * @return the value of field 'ActivityComplexTypeChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.ActivityComplexTypeChoiceSequence getActivityComplexTypeChoiceSequence(
    
    ) {
        // May be null when another branch of the choice was used or nothing has been set yet.
        return this._activityComplexTypeChoiceSequence;
    }

    /**
     * Returns the value of field 'predefinedActivity'.
     * 
     * @return the value of field 'PredefinedActivity'.
     */
    public nl.ixvodex.fews.castor.types.PredefinedActivity getPredefinedActivity(
    
    ) {
        return this._predefinedActivity;
    }

    /**
     * Returns the value of field 'workflowId'. The field
     * 'workflowId' has the following description: workflow ID to
     * execute in this activity.
     * 
     * @return the value of field 'WorkflowId'.
     */
    public java.lang.String getWorkflowId(
    
    ) {
        // Returns the string as stored; the 1 to 64 character limit is checked only by validate,
        // not by the setter.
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
            // Any ValidationException is turned into false, so the reason is lost; call validate
            // directly to see which rule failed. Runtime exceptions still propagate.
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
     * @throws org.exolab.castor.xml.MarshalException when objects
     * within the graph are not valid according to the Castor binding
     * of the schema or if there is a write error.
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Writes through the Castor descriptor for this class and can fail with
        // ValidationException if the object breaks its schema rules.
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException when objects
     * within the graph are not valid according to the Castor binding
     * of the schema
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'activityComplexTypeChoiceSequence'.
     * 
     * @param activityComplexTypeChoiceSequence the value of field
     * 'activityComplexTypeChoiceSequence'.
     */
    public void setActivityComplexTypeChoiceSequence(
            final nl.ixvodex.fews.castor.ActivityComplexTypeChoiceSequence activityComplexTypeChoiceSequence) {
        // Setting one branch does not clear the others; keeping only one branch set is left to the
        // caller.
        this._activityComplexTypeChoiceSequence = activityComplexTypeChoiceSequence;
    }

    /**
     * Sets the value of field 'predefinedActivity'.
     * 
     * @param predefinedActivity the value of field
     * 'predefinedActivity'.
     */
    public void setPredefinedActivity(
            final nl.ixvodex.fews.castor.types.PredefinedActivity predefinedActivity) {
        this._predefinedActivity = predefinedActivity;
    }

    /**
     * Sets the value of field 'workflowId'. The field 'workflowId'
     * has the following description: workflow ID to execute in this
     * activity.
     * 
     * @param workflowId the value of field 'workflowId'.
     */
    public void setWorkflowId(
            final java.lang.String workflowId) {
        // No check here; an empty or over-long ID is accepted and only rejected later by validate.
        this._workflowId = workflowId;
    }

    /**
     * Method unmarshalActivityComplexTypeChoice.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled ActivityComplexTypeChoice
     */
    public static nl.ixvodex.fews.castor.ActivityComplexTypeChoice unmarshalActivityComplexTypeChoice(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches the class passed to Unmarshaller, so the result is an
        // ActivityComplexTypeChoice built from the reader.
        return (nl.ixvodex.fews.castor.ActivityComplexTypeChoice) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ActivityComplexTypeChoice.class, reader);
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
        // A fresh Validator is created per call, so validate keeps no state between calls and
        // checks the rules held by the class descriptor.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
