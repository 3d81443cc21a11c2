package nl.ixvodex.fews.castor;

/**
 * Class WebOperatorClientConfigurationComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class WebOperatorClientConfigurationComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public WebOperatorClientConfigurationComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
