/*
 * Serializable type with no fields or methods of its own. EmptyElementDescriptor maps it to the
 * XML name EmptyElement with no fields, so an instance stands only for the element's presence.
 */
package nl.ixvodex.fews.castor;

/**
 * Class EmptyElement.
 */
public class EmptyElement implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public EmptyElement() {
        super();
    } //-- nl.ixvodex.fews.castor.EmptyElement()


      //-----------/
     //- Methods -/
    //-----------/


}
