/*
 * Holds a line style and an optional line width. A double defaults to 0.0, so _has_lineWidth
 * records whether a width was given: setLineWidth stores the value and raises the flag,
 * deleteLineWidth lowers it, and hasLineWidth reports it. Callers should check hasLineWidth before
 * using getLineWidth.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ChartAreaFillLineElements.
 * 
 * Bound through ChartAreaFillLineElementsDescriptor; fields and XML names follow the descriptor.
 */
public class ChartAreaFillLineElements implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _lineStyle.
     */
    private nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType _lineStyle;

    /**
     * Field _lineWidth.
     */
    private double _lineWidth;

    /**
     * keeps track of state for field: _lineWidth
     */
    private boolean _has_lineWidth;


      //----------------/
     //- Constructors -/
    //----------------/

    public ChartAreaFillLineElements() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteLineWidth() {
        // Only the flag is lowered; _lineWidth keeps its last value, so getLineWidth still returns
        // it afterwards.
        this._has_lineWidth= false;
    }

    public nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType getLineStyle() {
        return this._lineStyle;
    }

    public double getLineWidth() {
        return this._lineWidth;
    }

    public boolean hasLineWidth() {
        return this._has_lineWidth;
    }

    public void setLineStyle(final nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType lineStyle) {
        this._lineStyle = lineStyle;
    }

    public void setLineWidth(final double lineWidth) {
        this._lineWidth = lineWidth;
        this._has_lineWidth = true;
    }

}
