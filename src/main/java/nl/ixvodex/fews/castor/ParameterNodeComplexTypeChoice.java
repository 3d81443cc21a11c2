package nl.ixvodex.fews.castor;

/**
 * Class ParameterNodeComplexTypeChoice.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class ParameterNodeComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _parameterNodeComplexTypeChoiceItem.
     */
    private nl.ixvodex.fews.castor.ParameterNodeComplexTypeChoiceItem _parameterNodeComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public ParameterNodeComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.ParameterNodeComplexTypeChoiceItem getParameterNodeComplexTypeChoiceItem() {
        return this._parameterNodeComplexTypeChoiceItem;
    }

}
