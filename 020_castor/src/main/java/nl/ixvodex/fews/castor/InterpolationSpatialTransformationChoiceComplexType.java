package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSpatialTransformationChoiceComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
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
    }


      //-----------/
     //- Methods -/
    //-----------/

}
