/*
 * Serializable class with no fields and only a no-argument constructor, so its instances carry no
 * data of their own.
 */
package nl.ixvodex.fews.castor;

/**
 * Class CustomTransformationChoiceComplexType.
 */
public class CustomTransformationChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public CustomTransformationChoiceComplexType() {
        // No field setup follows this call, because the class declares no fields.
        super();
    } //-- nl.ixvodex.fews.castor.CustomTransformationChoiceComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
