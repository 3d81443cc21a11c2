package nl.ixvodex.fews.castor;

/**
 * Class GenerationRecessionPatternCoefficientSetComplexType.
 */
public class GenerationRecessionPatternCoefficientSetComplexType extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _matchingPeriod;

    private java.lang.String _duration;

    private double _recessionFactor;

    private java.lang.String _offset;


      //----------------/
     //- Constructors -/
    //----------------/

    public GenerationRecessionPatternCoefficientSetComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.GenerationRecessionPatternCoefficientSetComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'duration'.
     * 
     * @return the value of field 'Duration'.
     */
    public java.lang.String getDuration(
    ) {
        return this._duration;
    }

    /**
     * Returns the value of field 'matchingPeriod'.
     * 
     * @return the value of field 'MatchingPeriod'.
     */
    public java.lang.String getMatchingPeriod(
    ) {
        return this._matchingPeriod;
    }

    /**
     * Returns the value of field 'offset'.
     * 
     * @return the value of field 'Offset'.
     */
    public java.lang.String getOffset(
    ) {
        return this._offset;
    }

    /**
     * Returns the value of field 'recessionFactor'.
     * 
     * @return the value of field 'RecessionFactor'.
     */
    public double getRecessionFactor(
    ) {
        return this._recessionFactor;
    }

}
