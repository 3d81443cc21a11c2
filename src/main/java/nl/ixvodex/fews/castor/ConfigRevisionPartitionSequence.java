package nl.ixvodex.fews.castor;

/**
 * Holds one workflowId and sequence pair. Both values are required attributes in
 * ConfigRevisionPartitionSequenceDescriptor, so validate fails while either of them is null.
 */
public class ConfigRevisionPartitionSequence implements java.io.Serializable {

    private String _workflowId;
    private String _sequence;
    
    // -----------------------------------------------------------/
    // ----- Methods ---------------------------------------------/
    // -----------------------------------------------------------/

    /**
     * 
     *          
     * 
     * 
     * @return the value of field 'Sequence'.
     */
    public String getSequence()
    {
        return this._sequence;
    } //-- java.lang.String getSequence() 

    /**
     * 
     *          
     * 
     * 
     * @return the value of field 'WorkflowId'.
     */
    public String getWorkflowId()
    {
        return this._workflowId;
    } //-- java.lang.String getWorkflowId() 


    /**
     * Method isValid
     * 
     * 
     * @return true if this object passes validation
     */
    public boolean isValid()
    {
        // Any ValidationException becomes false and its message is lost. Call validate directly to
        // see which rule failed.
        try {
            this.validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
	 * @param out
     */
    public void marshal(final java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // This is declared to throw ValidationException, so an object with a missing attribute can
        // fail here instead of producing incomplete XML.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
	 * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * 
     * 
     * @param sequence
     */
    public void setSequence(final String sequence)
    {
        // There is no check here. Null is accepted and is only rejected later by validate.
        this._sequence = sequence;
    } //-- void setSequence(java.lang.String) 

    /**
     * 
     * 
     * @param workflowId
     */
    public void setWorkflowId(final String workflowId)
    {
        this._workflowId = workflowId;
    } //-- void setWorkflowId(java.lang.String) 

    /**
     * Method unmarshalConfigRevisionPartitionSequence
     * 
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.ConfigRevisionPartitionSequence
     */
    public static nl.ixvodex.fews.castor.ConfigRevisionPartitionSequence unmarshalConfigRevisionPartitionSequence(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds because Castor is asked to build exactly this class from the reader.
        return (nl.ixvodex.fews.castor.ConfigRevisionPartitionSequence) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ConfigRevisionPartitionSequence.class, reader);
    } //-- nl.ixvodex.fews.castor.ConfigRevisionPartitionSequence unmarshalConfigRevisionPartitionSequence(java.io.Reader) 

    /**
     * Method validate
     * 
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A fresh Validator is made on each call. The rules it applies come from
        // ConfigRevisionPartitionSequenceDescriptor.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
