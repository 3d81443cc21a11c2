package nl.ixvodex.fews.castor;

/**
 * Class NotificationComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class NotificationComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _enabled.
     */
    private boolean _enabled;


      //----------------/
     //- Constructors -/
    //----------------/

    public NotificationComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public boolean getEnabled() {
        return this._enabled;
    }

}
