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

}
