/*
 * An empty serializable bean with no fields and only a no-argument constructor, so instances carry
 * no state and differ only by identity.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ImportRequestedDataSetsComplexType.
 */
public class ImportRequestedDataSetsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public ImportRequestedDataSetsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ImportRequestedDataSetsComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
