/*
 * A serializable class with no fields and only a no-argument constructor, so an instance carries
 * no data of its own and needs no setup.
 */
package nl.ixvodex.fews.castor;

/**
 * Class EditorDedicatedDisplayComplexType.
 */
public class EditorDedicatedDisplayComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public EditorDedicatedDisplayComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.EditorDedicatedDisplayComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
