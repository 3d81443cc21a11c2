package nl.ixvodex.fews.castor;

/**
 * Class RibasimAdapterFilesComplexType.
 */
public class RibasimAdapterFilesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _diagnosticFile;

    private java.util.List<nl.ixvodex.fews.castor.RibasimFileComplexType> _inputFileList;

    private java.util.List<nl.ixvodex.fews.castor.RibasimFileComplexType> _outputFileList;

    private java.lang.String _stateFile;


      //----------------/
     //- Constructors -/
    //----------------/

    public RibasimAdapterFilesComplexType() {
        super();
        this._inputFileList = new java.util.ArrayList<nl.ixvodex.fews.castor.RibasimFileComplexType>();
        this._outputFileList = new java.util.ArrayList<nl.ixvodex.fews.castor.RibasimFileComplexType>();
    } //-- nl.ixvodex.fews.castor.RibasimAdapterFilesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addInputFile.
     * 
     * @param vInputFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addInputFile(
            final nl.ixvodex.fews.castor.RibasimFileComplexType vInputFile)
    throws java.lang.IndexOutOfBoundsException {
        this._inputFileList.add(vInputFile);
    }

    /**
     * Method addOutputFile.
     * 
     * @param vOutputFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addOutputFile(
            final nl.ixvodex.fews.castor.RibasimFileComplexType vOutputFile)
    throws java.lang.IndexOutOfBoundsException {
        this._outputFileList.add(vOutputFile);
    }

    /**
     * Returns the value of field 'diagnosticFile'.
     * 
     * @return the value of field 'DiagnosticFile'.
     */
    public java.lang.String getDiagnosticFile(
    ) {
        return this._diagnosticFile;
    }

    /**
     * Method getInputFile.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.RibasimFileComplexType[] getInputFile(
    ) {
        nl.ixvodex.fews.castor.RibasimFileComplexType[] array = new nl.ixvodex.fews.castor.RibasimFileComplexType[0];
        return this._inputFileList.toArray(array);
    }

    /**
     * Method getOutputFile.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.RibasimFileComplexType[] getOutputFile(
    ) {
        nl.ixvodex.fews.castor.RibasimFileComplexType[] array = new nl.ixvodex.fews.castor.RibasimFileComplexType[0];
        return this._outputFileList.toArray(array);
    }

    /**
     * Returns the value of field 'stateFile'.
     * 
     * @return the value of field 'StateFile'.
     */
    public java.lang.String getStateFile(
    ) {
        return this._stateFile;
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
     * Sets the value of field 'diagnosticFile'.
     * 
     * @param diagnosticFile the value of field 'diagnosticFile'.
     */
    public void setDiagnosticFile(
            final java.lang.String diagnosticFile) {
        this._diagnosticFile = diagnosticFile;
    }

    /**
     * Sets the value of field 'stateFile'.
     * 
     * @param stateFile the value of field 'stateFile'.
     */
    public void setStateFile(
            final java.lang.String stateFile) {
        this._stateFile = stateFile;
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
