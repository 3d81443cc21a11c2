package nl.ixvodex.fews.castor;

/**
 * Class SubPlotComplexTypeSequence.
 */
public class SubPlotComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.SubPlotComplexTypeSequenceItem _subPlotComplexTypeSequenceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public SubPlotComplexTypeSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.SubPlotComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'subPlotComplexTypeSequenceItem'.
     * 
     * @return the value of field 'SubPlotComplexTypeSequenceItem'.
     */
    public nl.ixvodex.fews.castor.SubPlotComplexTypeSequenceItem getSubPlotComplexTypeSequenceItem(
    ) {
        return this._subPlotComplexTypeSequenceItem;
    }

    /**
     * Sets the value of field 'subPlotComplexTypeSequenceItem'.
     * 
     * @param subPlotComplexTypeSequenceItem the value of field 'subPlotComplexTypeSequenceItem'.
     */
    public void setSubPlotComplexTypeSequenceItem(
            final nl.ixvodex.fews.castor.SubPlotComplexTypeSequenceItem subPlotComplexTypeSequenceItem) {
        this._subPlotComplexTypeSequenceItem = subPlotComplexTypeSequenceItem;
    }

}
