package nl.ixvodex.fews.castor;

/**
 * Class TimeZoneType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class TimeZoneType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _name.
     */
    private java.lang.Object _name;

    /**
     * Field _offset.
     */
    private java.lang.String _offset;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeZoneType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.Object getName() {
        return this._name;
    }

    public java.lang.String getOffset() {
        return this._offset;
    }

    public void setName(final java.lang.Object name) {
        this._name = name;
    }

    public void setOffset(final java.lang.String offset) {
        this._offset = offset;
    }

}
