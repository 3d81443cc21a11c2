package nl.ixvodex.fews.castor;

/**
 * Class SqlServerFilegroupGroup.
 */
@SuppressWarnings("all")
public class SqlServerFilegroupGroup implements java.io.Serializable {

    /**
     * All five values are plain strings. The descriptor requires each one, but it limits only the
     * two directory values, to 255 characters with no leading or trailing whitespace. The three
     * sizes are not checked as numbers.
     */
    private java.lang.String _datFilegroupSize;
    private java.lang.String _lobFilegroupSize;
    private java.lang.String _idxFilegroupSize;
    private java.lang.String _dataFileDir;
    private java.lang.String _logFileDir;


      //----------------/
     //- Constructors -/
    //----------------/

    public SqlServerFilegroupGroup() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'datFilegroupSize'.
     *
     * @return the value of field 'DatFilegroupSize'.
     */
    public java.lang.String getDatFilegroupSize(
    ) {
        return this._datFilegroupSize;
    }

    /**
     * Returns the value of field 'dataFileDir'.
     *
     * @return the value of field 'DataFileDir'.
     */
    public java.lang.String getDataFileDir(
    ) {
        return this._dataFileDir;
    }

    /**
     * Returns the value of field 'idxFilegroupSize'.
     *
     * @return the value of field 'IdxFilegroupSize'.
     */
    public java.lang.String getIdxFilegroupSize(
    ) {
        return this._idxFilegroupSize;
    }

    /**
     * Returns the value of field 'lobFilegroupSize'.
     *
     * @return the value of field 'LobFilegroupSize'.
     */
    public java.lang.String getLobFilegroupSize(
    ) {
        return this._lobFilegroupSize;
    }

    /**
     * Returns the value of field 'logFileDir'.
     *
     * @return the value of field 'LogFileDir'.
     */
    public java.lang.String getLogFileDir(
    ) {
        return this._logFileDir;
    }

    /**
     * Method isValid.
     *
     * @return boolean
     */
    public boolean isValid(
    ) {
        // Only a ValidationException is turned into false. Any other runtime exception from
        // validation still reaches the caller.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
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
        // An instance that breaks the descriptor rules aborts with a ValidationException instead
        // of writing XML.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // This has the same rules as the Writer variant, but the output goes to a SAX handler, so
        // I/O failures surface as IOException.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'datFilegroupSize'.
     *
     * @param datFilegroupSize the value of field 'datFilegroupSize'
     * .
     */
    public void setDatFilegroupSize(
            final java.lang.String datFilegroupSize) {
        // No check is done here. A null or malformed size is only caught when validate() runs.
        this._datFilegroupSize = datFilegroupSize;
    }

    /**
     * Sets the value of field 'dataFileDir'.
     *
     * @param dataFileDir the value of field 'dataFileDir'.
     */
    public void setDataFileDir(
            final java.lang.String dataFileDir) {
        this._dataFileDir = dataFileDir;
    }

    /**
     * Sets the value of field 'idxFilegroupSize'.
     *
     * @param idxFilegroupSize the value of field 'idxFilegroupSize'
     * .
     */
    public void setIdxFilegroupSize(
            final java.lang.String idxFilegroupSize) {
        this._idxFilegroupSize = idxFilegroupSize;
    }

    /**
     * Sets the value of field 'lobFilegroupSize'.
     *
     * @param lobFilegroupSize the value of field 'lobFilegroupSize'
     * .
     */
    public void setLobFilegroupSize(
            final java.lang.String lobFilegroupSize) {
        this._lobFilegroupSize = lobFilegroupSize;
    }

    /**
     * Sets the value of field 'logFileDir'.
     *
     * @param logFileDir the value of field 'logFileDir'.
     */
    public void setLogFileDir(
            final java.lang.String logFileDir) {
        this._logFileDir = logFileDir;
    }

    /**
     * Method unmarshalSqlServerFilegroupGroup.
     *
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.SqlServerFilegroupGroup
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public static nl.ixvodex.fews.castor.SqlServerFilegroupGroup unmarshalSqlServerFilegroupGroup(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast always succeeds because the requested type is this class. A missing required
        // element fails with a ValidationException.
        return (nl.ixvodex.fews.castor.SqlServerFilegroupGroup) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SqlServerFilegroupGroup.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
            throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on each call, so this method keeps no state between calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }


}
