package nl.ixvodex.fews.castor;

/**
 * Class ChartFormatComplexTypeChoice.
 * 
 * Bound through ChartFormatComplexTypeChoiceDescriptor; fields and XML names follow the descriptor.
 */
public class ChartFormatComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _includeLegend.
     */
    private boolean _includeLegend;

    /**
     * keeps track of state for field: _includeLegend
     */
    private boolean _has_includeLegend;

    /**
     * Field _legend.
     */
    private LegendDisplayOptionsComplexType _legend;


      //----------------/
     //- Constructors -/
    //----------------/

    public ChartFormatComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteIncludeLegend() {
        this._has_includeLegend= false;
    }

    public boolean getIncludeLegend() {
        return this._includeLegend;
    }

    public LegendDisplayOptionsComplexType getLegend() {
        return this._legend;
    }

    public boolean hasIncludeLegend() {
        return this._has_includeLegend;
    }

    public void setIncludeLegend(final boolean includeLegend) {
        this._includeLegend = includeLegend;
        this._has_includeLegend = true;
    }

    public void setLegend(final LegendDisplayOptionsComplexType legend) {
        this._legend = legend;
    }

}
