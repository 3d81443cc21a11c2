/*
 * Empty serializable holder: it declares no fields and no methods besides the no-argument
 * constructor, so every instance carries no data.
 */
package nl.ixvodex.fews.castor;

/**
 * Class EventRangeComplexType.
 */
public class EventRangeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public EventRangeComplexType() {
        // Only the Object constructor runs, because there is no field to initialize.
        super();
    } //-- nl.ixvodex.fews.castor.EventRangeComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
