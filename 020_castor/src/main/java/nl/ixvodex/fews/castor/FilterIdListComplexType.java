package nl.ixvodex.fews.castor;

/**
 * Class FilterIdListComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class FilterIdListComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public FilterIdListComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
