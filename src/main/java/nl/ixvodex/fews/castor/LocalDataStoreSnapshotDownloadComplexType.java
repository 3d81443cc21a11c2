/*
 * Serializable type with no fields and no methods beyond a no-argument constructor, so any two
 * instances hold the same state.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LocalDataStoreSnapshotDownloadComplexType.
 */
public class LocalDataStoreSnapshotDownloadComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public LocalDataStoreSnapshotDownloadComplexType() {
        // Only calls Object's constructor; there is nothing else to initialise.
        super();
    } //-- nl.ixvodex.fews.castor.LocalDataStoreSnapshotDownloadComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
