package nl.ixvodex.fews.castor;

/**
 * Class HtmlColumnComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class HtmlColumnComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public HtmlColumnComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
