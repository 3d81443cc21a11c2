package nl.ixvodex.fews.castor;

/**
 * Class DatabaseChoice.
 */
public class DatabaseChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _databaseServer;

    private java.lang.String _databaseFile;


      //----------------/
     //- Constructors -/
    //----------------/

    public DatabaseChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.DatabaseChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'databaseFile'.
     * 
     * @return the value of field 'DatabaseFile'.
     */
    public java.lang.String getDatabaseFile(
    ) {
        return this._databaseFile;
    }

    /**
     * Returns the value of field 'databaseServer'.
     * 
     * @return the value of field 'DatabaseServer'.
     */
    public java.lang.String getDatabaseServer(
    ) {
        return this._databaseServer;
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
     * 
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
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'databaseFile'.
     * 
     * @param databaseFile the value of field 'databaseFile'.
     */
    public void setDatabaseFile(
            final java.lang.String databaseFile) {
        this._databaseFile = databaseFile;
    }

    /**
     * Sets the value of field 'databaseServer'.
     * 
     * @param databaseServer the value of field 'databaseServer'.
     */
    public void setDatabaseServer(
            final java.lang.String databaseServer) {
        this._databaseServer = databaseServer;
    }

}
