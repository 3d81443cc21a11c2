package nl.ixvodex.fews.castor;

/**
 * Class AltitudeTransformationChoiceComplexType.
 */
public class AltitudeTransformationChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public AltitudeTransformationChoiceComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AltitudeTransformationChoiceComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
