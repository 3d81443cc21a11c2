package nl.ixvodex.fews.castor;

/**
 * Class ValuePropertiesEntryDisplayValuePropertyColumnComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class ValuePropertiesEntryDisplayValuePropertyColumnComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public ValuePropertiesEntryDisplayValuePropertyColumnComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
