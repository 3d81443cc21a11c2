package nl.ixvodex.fews.castor;

/**
 * Class WebOperatorClientTimeSettingsComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class WebOperatorClientTimeSettingsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public WebOperatorClientTimeSettingsComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
