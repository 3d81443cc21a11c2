package nl.ixvodex.fews.castor;

/**
 * Class LongitudinalDisplayConfigComplexType.
 */
public class LongitudinalDisplayConfigComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.LongitudinalDisplayGroupsComplexType _displayGroups;


      //----------------/
     //- Constructors -/
    //----------------/

    public LongitudinalDisplayConfigComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LongitudinalDisplayConfigComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'displayGroups'.
     * 
     * @return the value of field 'DisplayGroups'.
     */
    public nl.ixvodex.fews.castor.LongitudinalDisplayGroupsComplexType getDisplayGroups(
    ) {
        return this._displayGroups;
    }

    /**
     * Sets the value of field 'displayGroups'.
     * 
     * @param displayGroups the value of field 'displayGroups'.
     */
    public void setDisplayGroups(
            final nl.ixvodex.fews.castor.LongitudinalDisplayGroupsComplexType displayGroups) {
        this._displayGroups = displayGroups;
    }

}
