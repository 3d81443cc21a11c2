package nl.ixvodex.fews.castor;

/**
 * Class EntryValuePropertyComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class EntryValuePropertyComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public EntryValuePropertyComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
