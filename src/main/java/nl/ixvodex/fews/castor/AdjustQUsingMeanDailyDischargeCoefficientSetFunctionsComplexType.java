/*
 * A serializable bean with no fields and no methods beyond its constructor, so an instance carries
 * no data to read or write.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AdjustQUsingMeanDailyDischargeCoefficientSetFunctionsComplexType.
 */
public class AdjustQUsingMeanDailyDischargeCoefficientSetFunctionsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public AdjustQUsingMeanDailyDischargeCoefficientSetFunctionsComplexType() {
        // Only the Object constructor runs; there is no state to set up.
        super();
    } //-- nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetFunctionsComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
