package nl.ixvodex.fews.castor;

/**
 * Class GridPlotComplexTypeChoiceSequence2.
 */
public class GridPlotComplexTypeChoiceSequence2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.GridPlotComplexTypeChoiceSequence2Item _gridPlotComplexTypeChoiceSequence2Item;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridPlotComplexTypeChoiceSequence2() {
        super();
    } //-- nl.ixvodex.fews.castor.GridPlotComplexTypeChoiceSequence2()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'gridPlotComplexTypeChoiceSequence2Item'.
     * 
     * @return the value of field 'GridPlotComplexTypeChoiceSequence2Item'.
     */
    public nl.ixvodex.fews.castor.GridPlotComplexTypeChoiceSequence2Item getGridPlotComplexTypeChoiceSequence2Item(
    ) {
        return this._gridPlotComplexTypeChoiceSequence2Item;
    }

}
