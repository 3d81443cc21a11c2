/*
 * A Serializable bean with no fields and only a no-argument constructor, so every instance is
 * alike and carries no data of its own.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ForecastingShellInstallComplexType.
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
    } //-- nl.ixvodex.fews.castor.ForecastingShellInstallComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
