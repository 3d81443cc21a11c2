/*
 * Empty serializable value type with no fields; its descriptor maps it to the XML type
 * EntryValuePropertyComplexType as a sequence with no child elements or attributes.
 */
package nl.ixvodex.fews.castor;

/**
 * Class EntryValuePropertyComplexType.
 */
public class EntryValuePropertyComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public EntryValuePropertyComplexType() {
        // The class declares no fields, so running the superclass constructor is all construction
        // does.
        super();
    } //-- nl.ixvodex.fews.castor.EntryValuePropertyComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
