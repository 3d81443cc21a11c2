package nl.ixvodex.fews.castor;

/**
 * Class McRecordTypeComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class McRecordTypeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public McRecordTypeComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
