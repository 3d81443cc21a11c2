package nl.ixvodex.fews.castor;

/**
 * Class WebOperatorClientComplexType.
 */
public class WebOperatorClientComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.WebOperatorClientComponentsComplexType _components;

    private nl.ixvodex.fews.castor.WebOperatorClientGeneralComplexType _general;


      //----------------/
     //- Constructors -/
    //----------------/

    public WebOperatorClientComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WebOperatorClientComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'components'.
     * 
     * @return the value of field 'Components'.
     */
    public nl.ixvodex.fews.castor.WebOperatorClientComponentsComplexType getComponents(
    ) {
        return this._components;
    }

    /**
     * Returns the value of field 'general'.
     * 
     * @return the value of field 'General'.
     */
    public nl.ixvodex.fews.castor.WebOperatorClientGeneralComplexType getGeneral(
    ) {
        return this._general;
    }

    /**
     * Sets the value of field 'components'.
     * 
     * @param components the value of field 'components'.
     */
    public void setComponents(
            final nl.ixvodex.fews.castor.WebOperatorClientComponentsComplexType components) {
        this._components = components;
    }

    /**
     * Sets the value of field 'general'.
     * 
     * @param general the value of field 'general'.
     */
    public void setGeneral(
            final nl.ixvodex.fews.castor.WebOperatorClientGeneralComplexType general) {
        this._general = general;
    }

}
