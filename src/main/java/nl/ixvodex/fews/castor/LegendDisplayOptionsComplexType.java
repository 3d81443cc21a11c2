package nl.ixvodex.fews.castor;

/**
 * Class LegendDisplayOptionsComplexType.
 */
public class LegendDisplayOptionsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.LegendQualifiersEnumStringType _qualifiers;

    private nl.ixvodex.fews.castor.types.PlacementEnumStringType _placement;


      //----------------/
     //- Constructors -/
    //----------------/

    public LegendDisplayOptionsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LegendDisplayOptionsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'placement'.
     * 
     * @return the value of field 'Placement'.
     */
    public nl.ixvodex.fews.castor.types.PlacementEnumStringType getPlacement(
    ) {
        return this._placement;
    }

    /**
     * Returns the value of field 'qualifiers'.
     * 
     * @return the value of field 'Qualifiers'.
     */
    public nl.ixvodex.fews.castor.types.LegendQualifiersEnumStringType getQualifiers(
    ) {
        return this._qualifiers;
    }

    /**
     * Sets the value of field 'placement'.
     * 
     * @param placement the value of field 'placement'.
     */
    public void setPlacement(
            final nl.ixvodex.fews.castor.types.PlacementEnumStringType placement) {
        this._placement = placement;
    }

    /**
     * Sets the value of field 'qualifiers'.
     * 
     * @param qualifiers the value of field 'qualifiers'.
     */
    public void setQualifiers(
            final nl.ixvodex.fews.castor.types.LegendQualifiersEnumStringType qualifiers) {
        this._qualifiers = qualifiers;
    }

}
