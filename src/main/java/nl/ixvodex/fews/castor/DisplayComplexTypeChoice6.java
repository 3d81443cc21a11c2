package nl.ixvodex.fews.castor;

/**
 * Class DisplayComplexTypeChoice6.
 */
public class DisplayComplexTypeChoice6 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _plotId;

    private nl.ixvodex.fews.castor.DisplayComplexTypeChoice6Sequence _displayComplexTypeChoice6Sequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public DisplayComplexTypeChoice6() {
        super();
    } //-- nl.ixvodex.fews.castor.DisplayComplexTypeChoice6()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'displayComplexTypeChoice6Sequence'.
     * 
     * @return the value of field 'DisplayComplexTypeChoice6Sequence'.
     */
    public nl.ixvodex.fews.castor.DisplayComplexTypeChoice6Sequence getDisplayComplexTypeChoice6Sequence(
    ) {
        return this._displayComplexTypeChoice6Sequence;
    }

    /**
     * Returns the value of field 'plotId'.
     * 
     * @return the value of field 'PlotId'.
     */
    public java.lang.String getPlotId(
    ) {
        return this._plotId;
    }

    public void setPlotId(
            final java.lang.String plotId) {
        this._plotId = plotId;
    }

    /**
     * Sets the value of field 'displayComplexTypeChoice6Sequence'.
     * 
     * @param displayComplexTypeChoice6Sequence the value of field 'displayComplexTypeChoice6Sequence'.
     */
    public void setDisplayComplexTypeChoice6Sequence(
            final nl.ixvodex.fews.castor.DisplayComplexTypeChoice6Sequence displayComplexTypeChoice6Sequence) {
        this._displayComplexTypeChoice6Sequence = displayComplexTypeChoice6Sequence;
    }

}
