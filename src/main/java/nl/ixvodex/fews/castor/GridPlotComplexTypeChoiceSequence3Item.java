package nl.ixvodex.fews.castor;

/**
 * Class GridPlotComplexTypeChoiceSequence3Item.
 */
public class GridPlotComplexTypeChoiceSequence3Item implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _uTimeSeriesSet;

    private java.lang.String _vTimeSeriesSet;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridPlotComplexTypeChoiceSequence3Item() {
        super();
    } //-- nl.ixvodex.fews.castor.GridPlotComplexTypeChoiceSequence3Item()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'uTimeSeriesSet'.
     * 
     * @return the value of field 'UTimeSeriesSet'.
     */
    public java.lang.String getUTimeSeriesSet(
    ) {
        return this._uTimeSeriesSet;
    }

    /**
     * Returns the value of field 'vTimeSeriesSet'.
     * 
     * @return the value of field 'VTimeSeriesSet'.
     */
    public java.lang.String getVTimeSeriesSet(
    ) {
        return this._vTimeSeriesSet;
    }

}
