package nl.ixvodex.fews.castor;

/**
 * Class SampleFunctionsComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class SampleFunctionsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _dayMonthSampleFunction.
     */
    private java.lang.Object _dayMonthSampleFunction;


      //----------------/
     //- Constructors -/
    //----------------/

    public SampleFunctionsComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.Object getDayMonthSampleFunction() {
        return this._dayMonthSampleFunction;
    }

}
