package nl.ixvodex.fews.castor;

/**
 * Class GridPlotDataLayerComplexTypeChoice2.
 */
public class GridPlotDataLayerComplexTypeChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice2Sequence _gridPlotDataLayerComplexTypeChoice2Sequence;

    private nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice2Sequence2 _gridPlotDataLayerComplexTypeChoice2Sequence2;

    private nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice2Sequence3 _gridPlotDataLayerComplexTypeChoice2Sequence3;

    private nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice2Sequence4 _gridPlotDataLayerComplexTypeChoice2Sequence4;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridPlotDataLayerComplexTypeChoice2() {
        super();
    } //-- nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice2()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'gridPlotDataLayerComplexTypeChoice2Sequence'.
     * 
     * @return the value of field 'GridPlotDataLayerComplexTypeChoice2Sequence'.
     */
    public nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice2Sequence getGridPlotDataLayerComplexTypeChoice2Sequence(
    ) {
        return this._gridPlotDataLayerComplexTypeChoice2Sequence;
    }

    /**
     * Returns the value of field 'gridPlotDataLayerComplexTypeChoice2Sequence2'.
     * 
     * @return the value of field 'GridPlotDataLayerComplexTypeChoice2Sequence2'.
     */
    public nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice2Sequence2 getGridPlotDataLayerComplexTypeChoice2Sequence2(
    ) {
        return this._gridPlotDataLayerComplexTypeChoice2Sequence2;
    }

    /**
     * Returns the value of field 'gridPlotDataLayerComplexTypeChoice2Sequence3'.
     * 
     * @return the value of field 'GridPlotDataLayerComplexTypeChoice2Sequence3'.
     */
    public nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice2Sequence3 getGridPlotDataLayerComplexTypeChoice2Sequence3(
    ) {
        return this._gridPlotDataLayerComplexTypeChoice2Sequence3;
    }

    /**
     * Returns the value of field 'gridPlotDataLayerComplexTypeChoice2Sequence4'.
     * 
     * @return the value of field 'GridPlotDataLayerComplexTypeChoice2Sequence4'.
     */
    public nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice2Sequence4 getGridPlotDataLayerComplexTypeChoice2Sequence4(
    ) {
        return this._gridPlotDataLayerComplexTypeChoice2Sequence4;
    }

}
