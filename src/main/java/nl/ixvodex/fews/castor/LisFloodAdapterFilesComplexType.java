package nl.ixvodex.fews.castor;

/**
 * Class LisFloodAdapterFilesComplexType.
 */
public class LisFloodAdapterFilesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _stateFile;

    private java.util.ArrayList _outputFileList;

    private java.lang.String _parameterFile;

    private java.util.ArrayList _inputMapStackFileList;

    private java.lang.String _diagnosticFile;


      //----------------/
     //- Constructors -/
    //----------------/

    public LisFloodAdapterFilesComplexType() {
        super();
        this._outputFileList = new java.util.ArrayList();
        this._inputMapStackFileList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.LisFloodAdapterFilesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addInputMapStackFile.
     * 
     * @param vInputMapStackFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addInputMapStackFile(
            final java.lang.String vInputMapStackFile)
    throws java.lang.IndexOutOfBoundsException {
        this._inputMapStackFileList.add(vInputMapStackFile);
    }

    /**
     * Method addOutputFile.
     * 
     * @param vOutputFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addOutputFile(
            final nl.ixvodex.fews.castor.LisFloodOutputFileComplexType vOutputFile)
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
     * Method getInputMapStackFile.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * java.lang.String at the given index
     */
    public java.lang.String getInputMapStackFile(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._inputMapStackFileList.size()) {
            throw new IndexOutOfBoundsException("getInputMapStackFile: Index value '" + index + "' not in range [0.." + (this._inputMapStackFileList.size() - 1) + "]");
        }

        return (java.lang.String) _inputMapStackFileList.get(index);
    }

    /**
     * Method getInputMapStackFile.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getInputMapStackFile(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._inputMapStackFileList.toArray(array);
    }

    /**
     * Method getInputMapStackFileCount.
     * 
     * @return the size of this collection
     */
    public int getInputMapStackFileCount(
    ) {
        return this._inputMapStackFileList.size();
    }

    /**
     * Method getOutputFile.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * java.lang.String at the given index
     */
    public nl.ixvodex.fews.castor.LisFloodOutputFileComplexType getOutputFile(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._outputFileList.size()) {
            throw new IndexOutOfBoundsException("getOutputFile: Index value '" + index + "' not in range [0.." + (this._outputFileList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.LisFloodOutputFileComplexType) _outputFileList.get(index);
    }

    /**
     * Method getOutputFile.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.LisFloodOutputFileComplexType[] getOutputFile(
    ) {
        nl.ixvodex.fews.castor.LisFloodOutputFileComplexType[] array = new nl.ixvodex.fews.castor.LisFloodOutputFileComplexType[0];
        return (nl.ixvodex.fews.castor.LisFloodOutputFileComplexType[]) this._outputFileList.toArray(array);
    }

    /**
     * Method getOutputFileCount.
     * 
     * @return the size of this collection
     */
    public int getOutputFileCount(
    ) {
        return this._outputFileList.size();
    }

    /**
     * Returns the value of field 'parameterFile'.
     * 
     * @return the value of field 'ParameterFile'.
     */
    public java.lang.String getParameterFile(
    ) {
        return this._parameterFile;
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
     * Sets the value of field 'diagnosticFile'.
     * 
     * @param diagnosticFile the value of field 'diagnosticFile'.
     */
    public void setDiagnosticFile(
            final java.lang.String diagnosticFile) {
        this._diagnosticFile = diagnosticFile;
    }

    /**
     * Sets the value of field 'parameterFile'.
     * 
     * @param parameterFile the value of field 'parameterFile'.
     */
    public void setParameterFile(
            final java.lang.String parameterFile) {
        this._parameterFile = parameterFile;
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

}
