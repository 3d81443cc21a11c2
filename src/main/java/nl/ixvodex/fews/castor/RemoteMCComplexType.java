/*
 * Holds one remote MC entry: a string id, an optional database server, a synch profile id and
 * three primitive settings. Each primitive has a has flag that its setter sets and its delete
 * method clears, so the Castor mapping can tell an unset value from zero or false. marshal,
 * unmarshal and validate pass the object to Castor.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class RemoteMCComplexType implements Serializable {
    private String _id;
    private int _databaseIntId;
    /**
     * Set only by setDatabaseIntId and cleared only by deleteDatabaseIntId. The int itself is not
     * reset, so getDatabaseIntId keeps returning the last value after a delete.
     */
    private boolean _has_databaseIntId;
    private DatabaseServerComplexType _databaseServer;
    private String _synchProfileId;
    private int _failoverPriority;
    private boolean _has_failoverPriority;
    /**
     * Defaults to true, so getSynchEnabled returns true while hasSynchEnabled is false. For
     * example, calling setSynchEnabled(false) and then deleteSynchEnabled() leaves hasSynchEnabled
     * false but getSynchEnabled still false, because the delete method only clears the flag.
     */
    private boolean _synchEnabled = true;
    private boolean _has_synchEnabled;

    public void deleteDatabaseIntId() {
        this._has_databaseIntId = false;
    }

    public void deleteFailoverPriority() {
        this._has_failoverPriority = false;
    }

    public void deleteSynchEnabled() {
        this._has_synchEnabled = false;
    }

    /**
     * Returns 0 if the value was never set; use hasDatabaseIntId to tell that apart from an
     * explicit 0.
     */
    public int getDatabaseIntId() {
        return this._databaseIntId;
    }

    public DatabaseServerComplexType getDatabaseServer() {
        return this._databaseServer;
    }

    /**
     * Returns 0 if the value was never set; hasFailoverPriority distinguishes that from an
     * explicit 0.
     */
    public int getFailoverPriority() {
        return this._failoverPriority;
    }

    public String getId() {
        return this._id;
    }

    public boolean getSynchEnabled() {
        return this._synchEnabled;
    }

    public String getSynchProfileId() {
        return this._synchProfileId;
    }

    public boolean hasDatabaseIntId() {
        return this._has_databaseIntId;
    }

    public boolean hasFailoverPriority() {
        return this._has_failoverPriority;
    }

    public boolean hasSynchEnabled() {
        return this._has_synchEnabled;
    }

    public boolean isValid() {
        try {
            this.validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setDatabaseIntId(int _databaseIntId) {
        this._databaseIntId = _databaseIntId;
        this._has_databaseIntId = true;
    }

    public void setDatabaseServer(DatabaseServerComplexType databaseServer) {
        this._databaseServer = databaseServer;
    }

    public void setFailoverPriority(int failoverPriority) {
        this._failoverPriority = failoverPriority;
        this._has_failoverPriority = true;
    }

    public void setId(String _id) {
        this._id = _id;
    }

    public void setSynchEnabled(boolean synchEnabled) {
        this._synchEnabled = synchEnabled;
        this._has_synchEnabled = true;
    }

    public void setSynchProfileId(String synchProfileId) {
        this._synchProfileId = synchProfileId;
    }

    public static RemoteMCComplexType unmarshalRemoteMCComplexType(Reader reader) throws MarshalException, ValidationException {
        // Builds the object from the reader's XML using the mapping Castor finds for this class.
        return (RemoteMCComplexType) Unmarshaller.unmarshal(RemoteMCComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
