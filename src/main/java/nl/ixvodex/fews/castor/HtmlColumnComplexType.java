/*
 * Holds no fields, so each instance is an empty, serializable value; the
 * HtmlColumnComplexTypeDescriptor above maps it to an XML type with an empty sequence.
 */
package nl.ixvodex.fews.castor;

/**
 * Class HtmlColumnComplexType.
 */
public class HtmlColumnComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public HtmlColumnComplexType() {
        // Only the Object constructor runs, so every instance carries no state to set or
        // serialize.
        super();
    } //-- nl.ixvodex.fews.castor.HtmlColumnComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
