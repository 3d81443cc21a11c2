package nl.ixvodex.fews.castor;

/**
 * Class EnsembleMemberDisplayOptionsComplexType.
 */
public class EnsembleMemberDisplayOptionsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _ensembleMemberIndex;

    private java.lang.String _preferredColor;

    private java.lang.String _lineStyle;

    private double _lineWidth;

    /**
     * keeps track of state for field: _lineWidth
     */
    private boolean _hasLineWidth;

    private int _markerSize;

    /**
     * keeps track of state for field: _markerSize
     */
    private boolean _hasMarkerSize;

    private nl.ixvodex.fews.castor.EnsembleMemberDisplayOptionsComplexTypeChoice _ensembleMemberDisplayOptionsComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public EnsembleMemberDisplayOptionsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.EnsembleMemberDisplayOptionsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'ensembleMemberDisplayOptionsComplexTypeChoice'.
     * 
     * @return the value of field 'EnsembleMemberDisplayOptionsComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.EnsembleMemberDisplayOptionsComplexTypeChoice getEnsembleMemberDisplayOptionsComplexTypeChoice(
    ) {
        return this._ensembleMemberDisplayOptionsComplexTypeChoice;
    }

    /**
     * Returns the value of field 'ensembleMemberIndex'.
     * 
     * @return the value of field 'EnsembleMemberIndex'.
     */
    public java.lang.String getEnsembleMemberIndex(
    ) {
        return this._ensembleMemberIndex;
    }

    /**
     * Returns the value of field 'lineStyle'.
     * 
     * @return the value of field 'LineStyle'.
     */
    public java.lang.String getLineStyle(
    ) {
        return this._lineStyle;
    }

    /**
     * Returns the value of field 'lineWidth'.
     * 
     * @return the value of field 'LineWidth'.
     */
    public double getLineWidth(
    ) {
        return this._lineWidth;
    }

    /**
     * Returns the value of field 'markerSize'.
     * 
     * @return the value of field 'MarkerSize'.
     */
    public int getMarkerSize(
    ) {
        return this._markerSize;
    }

    /**
     * Returns the value of field 'preferredColor'.
     * 
     * @return the value of field 'PreferredColor'.
     */
    public java.lang.String getPreferredColor(
    ) {
        return this._preferredColor;
    }

    /**
     * Method hasLineWidth.
     * 
     * @return true if at least one LineWidth has been added
     */
    public boolean hasLineWidth(
    ) {
        return this._hasLineWidth;
    }

    /**
     * Method hasMarkerSize.
     * 
     * @return true if at least one MarkerSize has been added
     */
    public boolean hasMarkerSize(
    ) {
        return this._hasMarkerSize;
    }

}
