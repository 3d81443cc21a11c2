package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSpatialTransformationChoiceComplexType.
 */
public class InterpolationSpatialTransformationChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSpatialTransformationChoiceComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.InterpolationSpatialTransformationChoiceComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
