package nl.ixvodex.fews.castor;

/**
 * Class ForecastingShellInstallComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class ForecastingShellInstallComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public ForecastingShellInstallComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
