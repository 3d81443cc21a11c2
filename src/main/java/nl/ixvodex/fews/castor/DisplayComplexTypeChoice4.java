package nl.ixvodex.fews.castor;

/**
 * Class DisplayComplexTypeChoice4.
 */
public class DisplayComplexTypeChoice4 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.DisplayComplexTypeChoice4Item _displayComplexTypeChoice4Item;

    private java.lang.String _plotId;

    private nl.ixvodex.fews.castor.DisplayComplexTypeChoice4Sequence _displayComplexTypeChoice4Sequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public DisplayComplexTypeChoice4() {
        super();
    } //-- nl.ixvodex.fews.castor.DisplayComplexTypeChoice4()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'displayComplexTypeChoice4Item'.
     * 
     * @return the value of field 'DisplayComplexTypeChoice4Item'.
     */
    public nl.ixvodex.fews.castor.DisplayComplexTypeChoice4Item getDisplayComplexTypeChoice4Item(
    ) {
        return this._displayComplexTypeChoice4Item;
    }

    /**
     * Returns the value of field 'displayComplexTypeChoice4Sequence'.
     * 
     * @return the value of field 'DisplayComplexTypeChoice4Sequence'.
     */
    public nl.ixvodex.fews.castor.DisplayComplexTypeChoice4Sequence getDisplayComplexTypeChoice4Sequence(
    ) {
        return this._displayComplexTypeChoice4Sequence;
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

}
