package nl.ixvodex.fews.castor;

/**
 * Class DischargeStageTransformationChoiceComplexType.
 */
public class DischargeStageTransformationChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public DischargeStageTransformationChoiceComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DischargeStageTransformationChoiceComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
