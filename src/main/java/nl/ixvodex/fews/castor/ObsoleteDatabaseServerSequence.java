package nl.ixvodex.fews.castor;

/**
 * Groups database server settings: server type, server name, port, instance name and instance
 * user, plus one nested choice object.
 */
public class ObsoleteDatabaseServerSequence implements java.io.Serializable {


    private nl.ixvodex.fews.castor.types.ClientConfigDbServerEnumStringType _dbServerType;

    private java.lang.String _dbServerName;

    /**
     * A primitive int cannot be null, so this reads 0 until set. Whether a port was given is
     * tracked separately in _has_dbServerPort.
     */
    private int _dbServerPort;

    /**
     * keeps track of state for field: _dbServerPort
     */
    private boolean _has_dbServerPort;

    private java.lang.String _dbInstanceName;

    private java.lang.String _dbInstanceUser;

    /**
     * Null until set or unmarshalled; no method here fills it from the other fields.
     */
    private nl.ixvodex.fews.castor.ObsoleteDatabaseServerSequenceChoice _obsoleteDatabaseServerSequenceChoice;


      //-----------------/
     //- Constructors -/
    //-----------------/

    public ObsoleteDatabaseServerSequence() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteDbServerPort()
    {
        // Only clears the presence flag. The old number stays in _dbServerPort, and
        // getDbServerPort keeps returning it.
        this._has_dbServerPort= false;
    }

    /**
     * Returns the value of field 'dbInstanceName'.
     * 
     * @return the value of field 'DbInstanceName'.
     */
    public java.lang.String getDbInstanceName()
    {
        return this._dbInstanceName;
    }

    /**
     * Returns the value of field 'dbInstanceUser'.
     * 
     * @return the value of field 'DbInstanceUser'.
     */
    public java.lang.String getDbInstanceUser()
    {
        return this._dbInstanceUser;
    }

    /**
     * Returns the value of field 'dbServerName'.
     * 
     * @return the value of field 'DbServerName'.
     */
    public java.lang.String getDbServerName()
    {
        return this._dbServerName;
    }

    /**
     * Returns the value of field 'dbServerPort'.
     * 
     * @return the value of field 'DbServerPort'.
     */
    public int getDbServerPort()
    {
        // Returns 0 if never set, and the last value after deleteDbServerPort. Check
        // hasDbServerPort to tell an absent port from a real one.
        return this._dbServerPort;
    }

    /**
     * Returns the value of field 'dbServerType'.
     * 
     * @return the value of field 'DbServerType'.
     */
    public nl.ixvodex.fews.castor.types.ClientConfigDbServerEnumStringType getDbServerType()
    {
        return this._dbServerType;
    }

    /**
     * Returns the value of field 'obsoleteDatabaseServerSequenceChoice'.
     * 
     * @return the value of field 'ObsoleteDatabaseServerSequenceChoice'.
     */
    public nl.ixvodex.fews.castor.ObsoleteDatabaseServerSequenceChoice getObsoleteDatabaseServerSequenceChoice()
    {
        return this._obsoleteDatabaseServerSequenceChoice;
    }

    /**
     * Method hasDbServerPort.
     * 
     * @return true if at least one DbServerPort has been added
     */
    public boolean hasDbServerPort()
    {
        // True only after setDbServerPort and until deleteDbServerPort. An explicitly set 0 still
        // counts as present.
        return this._has_dbServerPort;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Only pass or fail comes back; call validate() directly for the exception text.
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'dbInstanceName'.
     * 
     * @param dbInstanceName the value of field 'dbInstanceName'.
     */
    public void setDbInstanceName(java.lang.String dbInstanceName)
    {
        this._dbInstanceName = dbInstanceName;
    }

    /**
     * Sets the value of field 'dbInstanceUser'.
     * 
     * @param dbInstanceUser the value of field 'dbInstanceUser'.
     */
    public void setDbInstanceUser(java.lang.String dbInstanceUser)
    {
        this._dbInstanceUser = dbInstanceUser;
    }

    /**
     * Sets the value of field 'dbServerName'.
     * 
     * @param dbServerName the value of field 'dbServerName'.
     */
    public void setDbServerName(java.lang.String dbServerName)
    {
        this._dbServerName = dbServerName;
    }

    /**
     * Sets the value of field 'dbServerPort'.
     * 
     * @param dbServerPort the value of field 'dbServerPort'.
     */
    public void setDbServerPort(int dbServerPort)
    {
        this._dbServerPort = dbServerPort;
        // The flag is set for any int, including 0 or negative values, because no range check is
        // made here.
        this._has_dbServerPort = true;
    }

    /**
     * Sets the value of field 'dbServerType'.
     * 
     * @param dbServerType the value of field 'dbServerType'.
     */
    public void setDbServerType(nl.ixvodex.fews.castor.types.ClientConfigDbServerEnumStringType dbServerType)
    {
        this._dbServerType = dbServerType;
    }

    /**
     * Sets the value of field 'obsoleteDatabaseServerSequenceChoice'.
     * 
     * @param obsoleteDatabaseServerSequenceChoice the value of
     * field 'obsoleteDatabaseServerSequenceChoice'.
     */
    public void setObsoleteDatabaseServerSequenceChoice(nl.ixvodex.fews.castor.ObsoleteDatabaseServerSequenceChoice obsoleteDatabaseServerSequenceChoice)
    {
        this._obsoleteDatabaseServerSequenceChoice = obsoleteDatabaseServerSequenceChoice;
    }

    /**
     * Method unmarshalObsoleteDatabaseServerSequence.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ObsoleteDatabaseServerSequence
     */
    public static nl.ixvodex.fews.castor.ObsoleteDatabaseServerSequence unmarshalObsoleteDatabaseServerSequence(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The Castor result is cast back to this class; Castor exceptions pass through unchanged.
        return (nl.ixvodex.fews.castor.ObsoleteDatabaseServerSequence) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ObsoleteDatabaseServerSequence.class, reader);
    }

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A fresh Validator on each call checks this object against its descriptor rules.
        validator.validate(this);
    }

}
