package nl.ixvodex.fews.castor;

/**
 * Class GridPlotComplexTypeChoiceSequence3.
 */
public class GridPlotComplexTypeChoiceSequence3 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.GridPlotComplexTypeChoiceSequence3Item _gridPlotComplexTypeChoiceSequence3Item;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridPlotComplexTypeChoiceSequence3() {
        super();
    } //-- nl.ixvodex.fews.castor.GridPlotComplexTypeChoiceSequence3()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'gridPlotComplexTypeChoiceSequence3Item'.
     * 
     * @return the value of field 'GridPlotComplexTypeChoiceSequence3Item'.
     */
    public nl.ixvodex.fews.castor.GridPlotComplexTypeChoiceSequence3Item getGridPlotComplexTypeChoiceSequence3Item(
    ) {
        return this._gridPlotComplexTypeChoiceSequence3Item;
    }

}
