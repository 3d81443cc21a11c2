package nl.ixvodex.fews.castor;

/**
 * Class ObsoleteTimeSeriesSetChoiceSequence3Item.
 */
public class ObsoleteTimeSeriesSetChoiceSequence3Item implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _uTimeSeriesSet;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _vTimeSeriesSet;


      //----------------/
     //- Constructors -/
    //----------------/

    public ObsoleteTimeSeriesSetChoiceSequence3Item() {
        super();
    } //-- nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence3Item()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'uTimeSeriesSet'.
     * 
     * @return the value of field 'UTimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getUTimeSeriesSet(
    ) {
        return this._uTimeSeriesSet;
    }

    /**
     * Returns the value of field 'vTimeSeriesSet'.
     * 
     * @return the value of field 'VTimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getVTimeSeriesSet(
    ) {
        return this._vTimeSeriesSet;
    }

    /**
     * Sets the value of field 'uTimeSeriesSet'.
     * 
     * @param uTimeSeriesSet the value of field 'uTimeSeriesSet'.
     */
    public void setUTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType uTimeSeriesSet) {
        this._uTimeSeriesSet = uTimeSeriesSet;
    }

    /**
     * Sets the value of field 'vTimeSeriesSet'.
     * 
     * @param vTimeSeriesSet the value of field 'vTimeSeriesSet'.
     */
    public void setVTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet) {
        this._vTimeSeriesSet = vTimeSeriesSet;
    }

}
