/*
 * Holds one log-messages export activity: an area id, a log level and an ordered list of event
 * code strings. addEventCode appends to the list or inserts into it, and getEventCode returns the
 * list's contents as a new array.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ExportLogMessagesActivityComplexType.
 * 
 * Bound through ExportLogMessagesActivityComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class ExportLogMessagesActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _areaId.
     */
    private java.lang.String _areaId;

    /**
     * Field _logLevel.
     */
    private nl.ixvodex.fews.castor.types.LogLevelStringType _logLevel;

    /**
     * Field _eventCodeList.
     */
    private java.util.ArrayList _eventCodeList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportLogMessagesActivityComplexType() {
        super();
        // The list is created here so that add and get calls never meet a null list.
        this._eventCodeList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addEventCode(final java.lang.String vEventCode) throws java.lang.IndexOutOfBoundsException {
        this._eventCodeList.add(vEventCode);
    }

    /**
     * The index must be from 0 to the current size; with two codes, index 2 appends and index 3
     * makes ArrayList throw IndexOutOfBoundsException.
     */
    public void addEventCode(final int index, final java.lang.String vEventCode) throws java.lang.IndexOutOfBoundsException {
        this._eventCodeList.add(index, vEventCode);
    }

    public java.lang.String getAreaId() {
        return this._areaId;
    }

    public java.lang.String[] getEventCode() {
        // The empty array only fixes the element type; toArray allocates a new array of the list's
        // size, so two codes give a String array of length 2.
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._eventCodeList.toArray(array);
    }

    public nl.ixvodex.fews.castor.types.LogLevelStringType getLogLevel() {
        return this._logLevel;
    }

    public void setAreaId(final java.lang.String areaId) {
        this._areaId = areaId;
    }

    public void setLogLevel(final nl.ixvodex.fews.castor.types.LogLevelStringType logLevel) {
        this._logLevel = logLevel;
    }

}
