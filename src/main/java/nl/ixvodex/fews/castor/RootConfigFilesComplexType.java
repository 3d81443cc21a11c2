package nl.ixvodex.fews.castor;

/**
 * Class RootConfigFilesComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class RootConfigFilesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _name.
     */
    private java.lang.Object _name;


      //----------------/
     //- Constructors -/
    //----------------/

    public RootConfigFilesComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.Object getName() {
        return this._name;
    }

}
