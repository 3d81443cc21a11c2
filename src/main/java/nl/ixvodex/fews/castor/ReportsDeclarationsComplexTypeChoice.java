package nl.ixvodex.fews.castor;

/**
 * Class ReportsDeclarationsComplexTypeChoice.
 */
public class ReportsDeclarationsComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _sendToLocalFileSystem;

    /**
     * keeps track of state for field: _sendToLocalFileSystem
     */
    private boolean _has_sendToLocalFileSystem;

    private boolean _temporary;

    /**
     * keeps track of state for field: _temporary
     */
    private boolean _has_temporary;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportsDeclarationsComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ReportsDeclarationsComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteSendToLocalFileSystem(
    ) {
        this._has_sendToLocalFileSystem= false;
    }

    /**
     */
    public void deleteTemporary(
    ) {
        this._has_temporary= false;
    }

    /**
     * Returns the value of field 'sendToLocalFileSystem'.
     * 
     * @return the value of field 'SendToLocalFileSystem'.
     */
    public boolean getSendToLocalFileSystem(
    ) {
        return this._sendToLocalFileSystem;
    }

    /**
     * Returns the value of field 'temporary'.
     * 
     * @return the value of field 'Temporary'.
     */
    public boolean getTemporary(
    ) {
        return this._temporary;
    }

    /**
     * Method hasSendToLocalFileSystem.
     * 
     * @return true if at least one SendToLocalFileSystem has been added
     */
    public boolean hasSendToLocalFileSystem(
    ) {
        return this._has_sendToLocalFileSystem;
    }

    /**
     * Method hasTemporary.
     * 
     * @return true if at least one Temporary has been added
     */
    public boolean hasTemporary(
    ) {
        return this._has_temporary;
    }

    /**
     * Sets the value of field 'sendToLocalFileSystem'.
     * 
     * @param sendToLocalFileSystem the value of field 'sendToLocalFileSystem'.
     */
    public void setSendToLocalFileSystem(
            final boolean sendToLocalFileSystem) {
        this._sendToLocalFileSystem = sendToLocalFileSystem;
        this._has_sendToLocalFileSystem = true;
    }

    /**
     * Sets the value of field 'temporary'.
     * 
     * @param temporary the value of field 'temporary'.
     */
    public void setTemporary(
            final boolean temporary) {
        this._temporary = temporary;
        this._has_temporary = true;
    }

}
