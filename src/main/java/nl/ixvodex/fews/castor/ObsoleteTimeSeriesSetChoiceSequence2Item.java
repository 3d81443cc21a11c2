package nl.ixvodex.fews.castor;

/**
 * Class ObsoleteTimeSeriesSetChoiceSequence2Item.
 */
public class ObsoleteTimeSeriesSetChoiceSequence2Item implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _directionTimeSeriesSet;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _valueTimeSeriesSet;


      //----------------/
     //- Constructors -/
    //----------------/

    public ObsoleteTimeSeriesSetChoiceSequence2Item() {
        super();
    } //-- nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence2Item()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'directionTimeSeriesSet'.
     * 
     * @return the value of field 'DirectionTimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getDirectionTimeSeriesSet(
    ) {
        return this._directionTimeSeriesSet;
    }

    /**
     * Returns the value of field 'valueTimeSeriesSet'.
     * 
     * @return the value of field 'ValueTimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getValueTimeSeriesSet(
    ) {
        return this._valueTimeSeriesSet;
    }

    /**
     * Sets the value of field 'directionTimeSeriesSet'.
     * 
     * @param directionTimeSeriesSet the value of field 'directionTimeSeriesSet'.
     */
    public void setDirectionTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType directionTimeSeriesSet) {
        this._directionTimeSeriesSet = directionTimeSeriesSet;
    }

    /**
     * Sets the value of field 'valueTimeSeriesSet'.
     * 
     * @param valueTimeSeriesSet the value of field 'valueTimeSeriesSet'.
     */
    public void setValueTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType valueTimeSeriesSet) {
        this._valueTimeSeriesSet = valueTimeSeriesSet;
    }

}
