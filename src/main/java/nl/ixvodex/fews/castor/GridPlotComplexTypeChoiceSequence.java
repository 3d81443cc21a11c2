package nl.ixvodex.fews.castor;

/**
 * Class GridPlotComplexTypeChoiceSequence.
 */
public class GridPlotComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.GridPlotComplexTypeChoiceSequenceItem _gridPlotComplexTypeChoiceSequenceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridPlotComplexTypeChoiceSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.GridPlotComplexTypeChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'gridPlotComplexTypeChoiceSequenceItem'.
     * 
     * @return the value of field 'GridPlotComplexTypeChoiceSequenceItem'.
     */
    public nl.ixvodex.fews.castor.GridPlotComplexTypeChoiceSequenceItem getGridPlotComplexTypeChoiceSequenceItem(
    ) {
        return this._gridPlotComplexTypeChoiceSequenceItem;
    }

}
