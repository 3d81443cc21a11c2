package nl.ixvodex.fews.castor;

/**
 * Class MergeSimpleCoefficientSetComplexType.
 */
public class MergeSimpleCoefficientSetComplexType extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _reverseOrderInputTimeSeries;


      //----------------/
     //- Constructors -/
    //----------------/

    public MergeSimpleCoefficientSetComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.MergeSimpleCoefficientSetComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'reverseOrderInputTimeSeries'.
     * 
     * @return the value of field 'ReverseOrderInputTimeSeries'.
     */
    public boolean getReverseOrderInputTimeSeries(
    ) {
        return this._reverseOrderInputTimeSeries;
    }

    /**
     * Sets the value of field 'reverseOrderInputTimeSeries'.
     * 
     * @param reverseOrderInputTimeSeries the value of field 'reverseOrderInputTimeSeries'.
     */
    public void setReverseOrderInputTimeSeries(
            final boolean reverseOrderInputTimeSeries) {
        this._reverseOrderInputTimeSeries = reverseOrderInputTimeSeries;
    }

}
