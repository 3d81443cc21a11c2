package nl.ixvodex.fews.castor;

/**
 * Class DomainWhiteListComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class DomainWhiteListComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _accessList.
     */
    private java.util.ArrayList _accessList;


      //----------------/
     //- Constructors -/
    //----------------/

    public DomainWhiteListComplexType() {
        super();
        this._accessList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addAccess(final nl.ixvodex.fews.castor.DomainAccessComplexType vAccess) {
        this._accessList.add(vAccess);
    }

    public nl.ixvodex.fews.castor.DomainAccessComplexType[] getAccess() {
        nl.ixvodex.fews.castor.DomainAccessComplexType[] array = new nl.ixvodex.fews.castor.DomainAccessComplexType[0];
        return (nl.ixvodex.fews.castor.DomainAccessComplexType[]) this._accessList.toArray(array);
    }

}
