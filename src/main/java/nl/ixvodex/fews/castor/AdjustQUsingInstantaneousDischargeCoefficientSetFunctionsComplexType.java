/*
 * Holds no fields and has only a no-argument constructor. Its Castor descriptor adds no field
 * descriptors, so unmarshalling fills nothing in, and marshalling writes an element with no
 * children.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AdjustQUsingInstantaneousDischargeCoefficientSetFunctionsComplexType.
 */
public class AdjustQUsingInstantaneousDischargeCoefficientSetFunctionsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public AdjustQUsingInstantaneousDischargeCoefficientSetFunctionsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetFunctionsComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
