package nl.ixvodex.fews.castor;

/**
 * Class WebServiceComplexType.
 */
public class WebServiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _inputPiTimeSeriesFile;

    private nl.ixvodex.fews.castor.McTaskWebService _mcTaskWebService;

    private java.util.List<java.lang.String> _outputPiTimeSeriesFileList;

    private int _port;

    /**
     * keeps track of state for field: _port
     */
    private boolean _has_port;

    private long _timeOutSeconds;

    /**
     * keeps track of state for field: _timeOutSeconds
     */
    private boolean _has_timeOutSeconds;


      //----------------/
     //- Constructors -/
    //----------------/

    public WebServiceComplexType() {
        super();
        this._outputPiTimeSeriesFileList = new java.util.ArrayList<java.lang.String>();
    } //-- nl.ixvodex.fews.castor.WebServiceComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addOutputPiTimeSeriesFile.
     * 
     * @param vOutputPiTimeSeriesFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addOutputPiTimeSeriesFile(
            final java.lang.String vOutputPiTimeSeriesFile)
    throws java.lang.IndexOutOfBoundsException {
        this._outputPiTimeSeriesFileList.add(vOutputPiTimeSeriesFile);
    }

    /**
     */
    public void deletePort(
    ) {
        this._has_port= false;
    }

    /**
     */
    public void deleteTimeOutSeconds(
    ) {
        this._has_timeOutSeconds= false;
    }

    /**
     * Returns the value of field 'inputPiTimeSeriesFile'.
     * 
     * @return the value of field 'InputPiTimeSeriesFile'.
     */
    public java.lang.String getInputPiTimeSeriesFile(
    ) {
        return this._inputPiTimeSeriesFile;
    }

    /**
     * Returns the value of field 'mcTaskWebService'.
     * 
     * @return the value of field 'McTaskWebService'.
     */
    public nl.ixvodex.fews.castor.McTaskWebService getMcTaskWebService(
    ) {
        return this._mcTaskWebService;
    }

    /**
     * Method getOutputPiTimeSeriesFile.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the java.lang.String at the given index
     */
    public java.lang.String getOutputPiTimeSeriesFile(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._outputPiTimeSeriesFileList.size()) {
            throw new IndexOutOfBoundsException("getOutputPiTimeSeriesFile: Index value '" + index + "' not in range [0.." + (this._outputPiTimeSeriesFileList.size() - 1) + "]");
        }

        return this._outputPiTimeSeriesFileList.get(index);
    }

    /**
     * Method getOutputPiTimeSeriesFile.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getOutputPiTimeSeriesFile(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return this._outputPiTimeSeriesFileList.toArray(array);
    }

    /**
     * Method getOutputPiTimeSeriesFileCount.
     * 
     * @return the size of this collection
     */
    public int getOutputPiTimeSeriesFileCount(
    ) {
        return this._outputPiTimeSeriesFileList.size();
    }

    /**
     * Returns the value of field 'port'.
     * 
     * @return the value of field 'Port'.
     */
    public int getPort(
    ) {
        return this._port;
    }

    /**
     * Returns the value of field 'timeOutSeconds'.
     * 
     * @return the value of field 'TimeOutSeconds'.
     */
    public long getTimeOutSeconds(
    ) {
        return this._timeOutSeconds;
    }

    /**
     * Method hasPort.
     * 
     * @return true if at least one Port has been added
     */
    public boolean hasPort(
    ) {
        return this._has_port;
    }

    /**
     * Method hasTimeOutSeconds.
     * 
     * @return true if at least one TimeOutSeconds has been added
     */
    public boolean hasTimeOutSeconds(
    ) {
        return this._has_timeOutSeconds;
    }

    /**
     * Sets the value of field 'inputPiTimeSeriesFile'.
     * 
     * @param inputPiTimeSeriesFile the value of field 'inputPiTimeSeriesFile'.
     */
    public void setInputPiTimeSeriesFile(
            final java.lang.String inputPiTimeSeriesFile) {
        this._inputPiTimeSeriesFile = inputPiTimeSeriesFile;
    }

    /**
     * Sets the value of field 'mcTaskWebService'.
     * 
     * @param mcTaskWebService the value of field 'mcTaskWebService'.
     */
    public void setMcTaskWebService(
            final nl.ixvodex.fews.castor.McTaskWebService mcTaskWebService) {
        this._mcTaskWebService = mcTaskWebService;
    }

    /**
     * Sets the value of field 'port'.
     * 
     * @param port the value of field 'port'.
     */
    public void setPort(
            final int port) {
        this._port = port;
        this._has_port = true;
    }

    /**
     * Sets the value of field 'timeOutSeconds'.
     * 
     * @param timeOutSeconds the value of field 'timeOutSeconds'.
     */
    public void setTimeOutSeconds(
            final long timeOutSeconds) {
        this._timeOutSeconds = timeOutSeconds;
        this._has_timeOutSeconds = true;
    }

}
