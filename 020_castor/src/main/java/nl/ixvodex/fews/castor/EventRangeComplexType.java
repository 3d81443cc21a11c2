package nl.ixvodex.fews.castor;

/**
 * Class EventRangeComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class EventRangeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public EventRangeComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
