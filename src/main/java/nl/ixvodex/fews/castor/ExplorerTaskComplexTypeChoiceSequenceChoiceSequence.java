package nl.ixvodex.fews.castor;

/**
 * Bean holding a task class name and a bin directory. Both are plain strings where null means
 * absent, and this class checks neither value itself.
 */
public class ExplorerTaskComplexTypeChoiceSequenceChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Fully qualified java class
     */
    private String _taskClass;

    /**
     * No presence flag; null marks an unset bin directory.
     */
    private String _binDir;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExplorerTaskComplexTypeChoiceSequenceChoiceSequence() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'binDir'.
     * 
     * @return the value of field 'BinDir'.
     */
    public String getBinDir()
    {
        return this._binDir;
    } //-- String getBinDir() 

    /**
     * Returns the value of field 'taskClass'. The field
     * 'taskClass' has the following description: Fully qualified
     * java class
     * 
     * @return the value of field 'TaskClass'.
     */
    public String getTaskClass()
    {
        return this._taskClass;
    } //-- String getTaskClass() 

    /**
     * Method isValid
     * 
     * 
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            // Any ValidationException becomes false and the reason is lost. Call validate()
            // directly to see it.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * 
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Declares ValidationException because the Castor marshaller can validate the object
        // before writing it.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * 
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'binDir'.
     * 
     * @param binDir the value of field 'binDir'.
     */
    public void setBinDir(String binDir)
    {
        this._binDir = binDir;
    } //-- void setBinDir(String) 

    /**
     * Sets the value of field 'taskClass'. The field 'taskClass'
     * has the following description: Fully qualified java class
     * 
     * @param taskClass the value of field 'taskClass'.
     */
    public void setTaskClass(String taskClass)
    {
        this._taskClass = taskClass;
    } //-- void setTaskClass(String) 

    /**
     * Method unmarshalExplorerTaskComplexTypeChoiceSequenceChoiceSequence
     * 
     * 
     * 
     * @param reader
     * @return the unmarshaled
     * ExplorerTaskComplexTypeChoiceSequenceChoiceSequence
     */
    public static ExplorerTaskComplexTypeChoiceSequenceChoiceSequence unmarshalExplorerTaskComplexTypeChoiceSequenceChoiceSequence(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds because this class is passed to the unmarshaller.
        return (ExplorerTaskComplexTypeChoiceSequenceChoiceSequence) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ExplorerTaskComplexTypeChoiceSequenceChoiceSequence.class, reader);
    } //-- ExplorerTaskComplexTypeChoiceSequenceChoiceSequence unmarshalExplorerTaskComplexTypeChoiceSequenceChoiceSequence(java.io.Reader) 

    /**
     * Method validate
     * 
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is created on every call. Its rules come from the descriptor Castor uses
        // for this class.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
