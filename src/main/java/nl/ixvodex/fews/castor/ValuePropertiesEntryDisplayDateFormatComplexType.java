package nl.ixvodex.fews.castor;

/**
 * Class ValuePropertiesEntryDisplayDateFormatComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class ValuePropertiesEntryDisplayDateFormatComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public ValuePropertiesEntryDisplayDateFormatComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
