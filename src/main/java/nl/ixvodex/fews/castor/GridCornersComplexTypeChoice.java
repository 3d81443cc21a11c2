/*
 * Holder for two alternative sequences of grid corner data, one field for each sequence type. The
 * setters are independent, and neither clears the other field. The class itself therefore does not
 * stop both alternatives from being set at once; keeping to one is left to the caller or to the
 * XML binding.
 */
package nl.ixvodex.fews.castor;

/**
 * Class GridCornersComplexTypeChoice.
 * 
 * Bound through GridCornersComplexTypeChoiceDescriptor; fields and XML names follow the descriptor.
 */
public class GridCornersComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _gridCornersComplexTypeChoiceSequence.
     */
    private GridCornersComplexTypeChoiceSequence _gridCornersComplexTypeChoiceSequence;

    /**
     * Field _gridCornersComplexTypeChoiceSequence2.
     */
    private GridCornersComplexTypeChoiceSequence2 _gridCornersComplexTypeChoiceSequence2;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridCornersComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public GridCornersComplexTypeChoiceSequence getGridCornersComplexTypeChoiceSequence() {
        return this._gridCornersComplexTypeChoiceSequence;
    }

    public GridCornersComplexTypeChoiceSequence2 getGridCornersComplexTypeChoiceSequence2() {
        return this._gridCornersComplexTypeChoiceSequence2;
    }

    /**
     * Setting this alternative leaves the second sequence as it was, so a caller switching
     * alternatives must set the other one to null itself.
     */
    public void setGridCornersComplexTypeChoiceSequence(final GridCornersComplexTypeChoiceSequence gridCornersComplexTypeChoiceSequence) {
        this._gridCornersComplexTypeChoiceSequence = gridCornersComplexTypeChoiceSequence;
    }

    public void setGridCornersComplexTypeChoiceSequence2(final GridCornersComplexTypeChoiceSequence2 gridCornersComplexTypeChoiceSequence2) {
        this._gridCornersComplexTypeChoiceSequence2 = gridCornersComplexTypeChoiceSequence2;
    }

}
