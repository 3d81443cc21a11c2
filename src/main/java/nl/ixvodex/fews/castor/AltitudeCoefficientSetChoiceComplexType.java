/*
 * A serializable type that holds no state: it declares no fields and no methods beyond its
 * no-argument constructor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AltitudeCoefficientSetChoiceComplexType.
 */
public class AltitudeCoefficientSetChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public AltitudeCoefficientSetChoiceComplexType() {
        // Nothing else is set up, since the class declares no fields.
        super();
    } //-- nl.ixvodex.fews.castor.AltitudeCoefficientSetChoiceComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
