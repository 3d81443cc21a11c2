package nl.ixvodex.fews.castor;

/**
 * Class StateLocationComplexType.
 */
public class StateLocationComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _readLocation;

    private java.lang.String _writeLocation;


      //----------------/
     //- Constructors -/
    //----------------/

    public StateLocationComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.StateLocationComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'readLocation'.
     * 
     * @return the value of field 'ReadLocation'.
     */
    public java.lang.String getReadLocation(
    ) {
        return this._readLocation;
    }

    /**
     * Returns the value of field 'writeLocation'.
     * 
     * @return the value of field 'WriteLocation'.
     */
    public java.lang.String getWriteLocation(
    ) {
        return this._writeLocation;
    }

    /**
     * Sets the value of field 'readLocation'.
     * 
     * @param readLocation the value of field 'readLocation'.
     */
    public void setReadLocation(
            final java.lang.String readLocation) {
        this._readLocation = readLocation;
    }

    /**
     * Sets the value of field 'writeLocation'.
     * 
     * @param writeLocation the value of field 'writeLocation'.
     */
    public void setWriteLocation(
            final java.lang.String writeLocation) {
        this._writeLocation = writeLocation;
    }

}
