package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSpatialTransformationChoiceComplexType.
 */
public class InterpolationSpatialTransformationChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private InterpolationSpatialInputAverageTimesOutputAreaComplexType _inputAverageTimesOutputArea;

      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSpatialTransformationChoiceComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.InterpolationSpatialTransformationChoiceComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    public InterpolationSpatialInputAverageTimesOutputAreaComplexType getInputAverageTimesOutputArea() {
        return this._inputAverageTimesOutputArea;
    }

    public void setInputAverageTimesOutputArea(final InterpolationSpatialInputAverageTimesOutputAreaComplexType inputAverageTimesOutputArea) {
        this._inputAverageTimesOutputArea = inputAverageTimesOutputArea;
    }

}
