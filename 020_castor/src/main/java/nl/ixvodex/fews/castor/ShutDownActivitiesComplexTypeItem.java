package nl.ixvodex.fews.castor;

/**
 * Class ShutDownActivitiesComplexTypeItem.
 */
public class ShutDownActivitiesComplexTypeItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.PurgeActivityComplexType _purgeActivity;

    private nl.ixvodex.fews.castor.UnzipActivityComplexType _unzipActivity;

    private nl.ixvodex.fews.castor.ZipActivityComplexType _zipActivity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ShutDownActivitiesComplexTypeItem() {
        super();
    } //-- nl.ixvodex.fews.castor.ShutDownActivitiesComplexTypeItem()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'purgeActivity'.
     * 
     * @return the value of field 'PurgeActivity'.
     */
    public nl.ixvodex.fews.castor.PurgeActivityComplexType getPurgeActivity(
    ) {
        return this._purgeActivity;
    }

    /**
     * Returns the value of field 'unzipActivity'.
     * 
     * @return the value of field 'UnzipActivity'.
     */
    public nl.ixvodex.fews.castor.UnzipActivityComplexType getUnzipActivity(
    ) {
        return this._unzipActivity;
    }

    /**
     * Returns the value of field 'zipActivity'.
     * 
     * @return the value of field 'ZipActivity'.
     */
    public nl.ixvodex.fews.castor.ZipActivityComplexType getZipActivity(
    ) {
        return this._zipActivity;
    }

}
