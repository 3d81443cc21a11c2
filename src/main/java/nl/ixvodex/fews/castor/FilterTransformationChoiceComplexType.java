/*
 * Holds the one lowPass child of a filter transformation choice for XML binding; the field stays
 * null until setLowPass is called, and the getter and setter are its only access, used by the
 * matching descriptor's handler.
 */
package nl.ixvodex.fews.castor;

/**
 * Class FilterTransformationChoiceComplexType.
 */
public class FilterTransformationChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.FilterLowPassComplexType _lowPass;


      //----------------/
     //- Constructors -/
    //----------------/

    public FilterTransformationChoiceComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.FilterTransformationChoiceComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.FilterLowPassComplexType getLowPass(
    ) {
        return this._lowPass;
    }

    public void setLowPass(
            final nl.ixvodex.fews.castor.FilterLowPassComplexType lowPass) {
        // Stores the reference as given, with no copy or check; passing null leaves the choice
        // without a lowPass.
        this._lowPass = lowPass;
    }

}
