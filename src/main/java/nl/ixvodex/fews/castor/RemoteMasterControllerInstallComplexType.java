package nl.ixvodex.fews.castor;

/**
 * Class RemoteMasterControllerInstallComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class RemoteMasterControllerInstallComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public RemoteMasterControllerInstallComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
