package nl.ixvodex.fews.castor;

/**
 * Class EnsembleMemberDisplayOptionsComplexTypeChoice.
 */
public class EnsembleMemberDisplayOptionsComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.MarkerStyleEnumStringType _markerStyle;

    private java.lang.String _markerText;


      //----------------/
     //- Constructors -/
    //----------------/

    public EnsembleMemberDisplayOptionsComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.EnsembleMemberDisplayOptionsComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'markerStyle'.
     * 
     * @return the value of field 'MarkerStyle'.
     */
    public nl.ixvodex.fews.castor.types.MarkerStyleEnumStringType getMarkerStyle(
    ) {
        return this._markerStyle;
    }

    /**
     * Returns the value of field 'markerText'.
     * 
     * @return the value of field 'MarkerText'.
     */
    public java.lang.String getMarkerText(
    ) {
        return this._markerText;
    }

}
