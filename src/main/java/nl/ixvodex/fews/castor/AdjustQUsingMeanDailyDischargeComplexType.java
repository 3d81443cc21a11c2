package nl.ixvodex.fews.castor;

/**
 * Class AdjustQUsingMeanDailyDischargeComplexType.
 */
public class AdjustQUsingMeanDailyDischargeComplexType extends FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public AdjustQUsingMeanDailyDischargeComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
