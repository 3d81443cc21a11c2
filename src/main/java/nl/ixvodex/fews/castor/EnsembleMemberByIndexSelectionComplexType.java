/*
 * Serializable class with no fields or methods beyond its constructor, so an instance carries no
 * data, and its descriptor maps no child elements or attributes.
 */
package nl.ixvodex.fews.castor;

/**
 * Class EnsembleMemberByIndexSelectionComplexType.
 */
public class EnsembleMemberByIndexSelectionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public EnsembleMemberByIndexSelectionComplexType() {
        // Only Object's constructor runs, since there is no state to set up.
        super();
    } //-- nl.ixvodex.fews.castor.EnsembleMemberByIndexSelectionComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
