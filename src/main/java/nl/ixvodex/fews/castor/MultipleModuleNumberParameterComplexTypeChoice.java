package nl.ixvodex.fews.castor;

/**
 * Class MultipleModuleNumberParameterComplexTypeChoice.
 */
public class MultipleModuleNumberParameterComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.ModuleParameterRelationEnumStringType _interModelRelation;

    private nl.ixvodex.fews.castor.ModuleParameterIntraModelRelationComplexType _intraModelRelation;


      //----------------/
     //- Constructors -/
    //----------------/

    public MultipleModuleNumberParameterComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.MultipleModuleNumberParameterComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'interModelRelation'.
     * 
     * @return the value of field 'InterModelRelation'.
     */
    public nl.ixvodex.fews.castor.types.ModuleParameterRelationEnumStringType getInterModelRelation(
    ) {
        return this._interModelRelation;
    }

    /**
     * Returns the value of field 'intraModelRelation'.
     * 
     * @return the value of field 'IntraModelRelation'.
     */
    public nl.ixvodex.fews.castor.ModuleParameterIntraModelRelationComplexType getIntraModelRelation(
    ) {
        return this._intraModelRelation;
    }

    /**
     * Sets the value of field 'interModelRelation'.
     * 
     * @param interModelRelation the value of field 'interModelRelation'.
     */
    public void setInterModelRelation(
            final nl.ixvodex.fews.castor.types.ModuleParameterRelationEnumStringType interModelRelation) {
        this._interModelRelation = interModelRelation;
    }

    /**
     * Sets the value of field 'intraModelRelation'.
     * 
     * @param intraModelRelation the value of field 'intraModelRelation'.
     */
    public void setIntraModelRelation(
            final nl.ixvodex.fews.castor.ModuleParameterIntraModelRelationComplexType intraModelRelation) {
        this._intraModelRelation = intraModelRelation;
    }

}
