/*
 * Serializable bean with no fields or methods beyond its constructor; its descriptor registers no
 * members under its choice compositor, so instances carry no data.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ConditionalTransformationChoiceComplexType.
 */
public class ConditionalTransformationChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public ConditionalTransformationChoiceComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ConditionalTransformationChoiceComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
