package nl.ixvodex.fews.castor;

/**
 * Class ShowDisplayGroupsHideAllToolWindowsComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class ShowDisplayGroupsHideAllToolWindowsComplexType implements java.io.Serializable {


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

    public ShowDisplayGroupsHideAllToolWindowsComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public boolean getEnabled() {
        return this._enabled;
    }

}
