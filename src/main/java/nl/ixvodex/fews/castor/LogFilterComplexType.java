/*
 * Serializable type that declares no fields and no methods of its own, so an instance carries no
 * data beyond its class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LogFilterComplexType.
 */
public class LogFilterComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public LogFilterComplexType() {
        // Only the superclass constructor runs; there is no state to set up.
        super();
    } //-- nl.ixvodex.fews.castor.LogFilterComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
