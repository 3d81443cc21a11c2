/*
 * An empty bean with no fields or accessors; its descriptor registers a choice compositor with no
 * field descriptors, so the type carries no data.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DeAccumulationTransformationChoiceComplexType.
 */
public class DeAccumulationTransformationChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public DeAccumulationTransformationChoiceComplexType() {
        // The public no-argument constructor lets the type be created with no arguments.
        super();
    } //-- nl.ixvodex.fews.castor.DeAccumulationTransformationChoiceComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
