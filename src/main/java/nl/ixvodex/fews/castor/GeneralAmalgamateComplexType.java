package nl.ixvodex.fews.castor;

/**
 * Class GeneralAmalgamateComplexType: the general section of the archive amalgamate of observed
 * data (archive folder, whether data sets longer than a day may be merged again, the relative
 * period to amalgamate).
 */
public class GeneralAmalgamateComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _archiveFolder;

    private boolean _allowMerge;

    private boolean _has_allowMerge;

    private nl.ixvodex.fews.castor.RelativePeriodComplexType _relativePeriod;


      //----------------/
     //- Constructors -/
    //----------------/

    public GeneralAmalgamateComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.GeneralAmalgamateComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getArchiveFolder(
    ) {
        return this._archiveFolder;
    }

    public boolean getAllowMerge(
    ) {
        return this._allowMerge;
    }

    public boolean hasAllowMerge(
    ) {
        return this._has_allowMerge;
    }

    public nl.ixvodex.fews.castor.RelativePeriodComplexType getRelativePeriod(
    ) {
        return this._relativePeriod;
    }

    public void setArchiveFolder(
            final java.lang.String archiveFolder) {
        this._archiveFolder = archiveFolder;
    }

    public void setAllowMerge(
            final boolean allowMerge) {
        this._allowMerge = allowMerge;
        this._has_allowMerge = true;
    }

    public void setRelativePeriod(
            final nl.ixvodex.fews.castor.RelativePeriodComplexType relativePeriod) {
        this._relativePeriod = relativePeriod;
    }

}
