package nl.ixvodex.fews.castor;

/**
 * Class WhatIfScenarioKeyComplexType.
 */
public class WhatIfScenarioKeyComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _whatIfId;


      //----------------/
     //- Constructors -/
    //----------------/

    public WhatIfScenarioKeyComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WhatIfScenarioKeyComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'whatIfId'.
     * 
     * @return the value of field 'WhatIfId'.
     */
    public java.lang.String getWhatIfId(
    ) {
        return this._whatIfId;
    }

    /**
     * Sets the value of field 'whatIfId'.
     * 
     * @param whatIfId the value of field 'whatIfId'.
     */
    public void setWhatIfId(
            final java.lang.String whatIfId) {
        this._whatIfId = whatIfId;
    }

}
