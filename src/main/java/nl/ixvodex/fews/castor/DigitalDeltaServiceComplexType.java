/*
 * An empty Serializable type with no fields or methods; its descriptor in this package declares no
 * attributes or child elements, so an instance carries no data of its own.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DigitalDeltaServiceComplexType.
 */
public class DigitalDeltaServiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public DigitalDeltaServiceComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DigitalDeltaServiceComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
