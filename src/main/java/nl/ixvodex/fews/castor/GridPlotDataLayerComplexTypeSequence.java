package nl.ixvodex.fews.castor;

/**
 * Class GridPlotDataLayerComplexTypeSequence.
 */
public class GridPlotDataLayerComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _circleBorderSize;

    private java.lang.String _circleBorderColor;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridPlotDataLayerComplexTypeSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'circleBorderColor'.
     * 
     * @return the value of field 'CircleBorderColor'.
     */
    public java.lang.String getCircleBorderColor(
    ) {
        return this._circleBorderColor;
    }

    /**
     * Returns the value of field 'circleBorderSize'.
     * 
     * @return the value of field 'CircleBorderSize'.
     */
    public int getCircleBorderSize(
    ) {
        return this._circleBorderSize;
    }

}
