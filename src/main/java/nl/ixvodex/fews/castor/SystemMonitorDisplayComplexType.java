package nl.ixvodex.fews.castor;

/**
 * Class SystemMonitorDisplayComplexType.
 */
public class SystemMonitorDisplayComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.BulletinBoard _bulletinBoard;

    private nl.ixvodex.fews.castor.BulletinBoardPlus _bulletinBoardPlus;

    private java.lang.String _defaultSelectedTab;

    private java.lang.String _exportStatus;

    private nl.ixvodex.fews.castor.SystemMonitorImportStatusComplexType _importStatus;


      //----------------/
     //- Constructors -/
    //----------------/

    public SystemMonitorDisplayComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SystemMonitorDisplayComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'bulletinBoard'.
     * 
     * @return the value of field 'BulletinBoard'.
     */
    public nl.ixvodex.fews.castor.BulletinBoard getBulletinBoard(
    ) {
        return this._bulletinBoard;
    }

    /**
     * Returns the value of field 'bulletinBoardPlus'.
     * 
     * @return the value of field 'BulletinBoardPlus'.
     */
    public nl.ixvodex.fews.castor.BulletinBoardPlus getBulletinBoardPlus(
    ) {
        return this._bulletinBoardPlus;
    }

    /**
     * Returns the value of field 'defaultSelectedTab'.
     * 
     * @return the value of field 'DefaultSelectedTab'.
     */
    public java.lang.String getDefaultSelectedTab(
    ) {
        return this._defaultSelectedTab;
    }

    /**
     * Returns the value of field 'exportStatus'.
     * 
     * @return the value of field 'ExportStatus'.
     */
    public java.lang.String getExportStatus(
    ) {
        return this._exportStatus;
    }

    /**
     * Returns the value of field 'importStatus'.
     * 
     * @return the value of field 'ImportStatus'.
     */
    public nl.ixvodex.fews.castor.SystemMonitorImportStatusComplexType getImportStatus(
    ) {
        return this._importStatus;
    }

    /**
     * Sets the value of field 'bulletinBoard'.
     * 
     * @param bulletinBoard the value of field 'bulletinBoard'.
     */
    public void setBulletinBoard(
            final nl.ixvodex.fews.castor.BulletinBoard bulletinBoard) {
        this._bulletinBoard = bulletinBoard;
    }

    /**
     * Sets the value of field 'bulletinBoardPlus'.
     * 
     * @param bulletinBoardPlus the value of field 'bulletinBoardPlus'.
     */
    public void setBulletinBoardPlus(
            final nl.ixvodex.fews.castor.BulletinBoardPlus bulletinBoardPlus) {
        this._bulletinBoardPlus = bulletinBoardPlus;
    }

    /**
     * Sets the value of field 'defaultSelectedTab'.
     * 
     * @param defaultSelectedTab the value of field 'defaultSelectedTab'.
     */
    public void setDefaultSelectedTab(
            final java.lang.String defaultSelectedTab) {
        this._defaultSelectedTab = defaultSelectedTab;
    }

    /**
     * Sets the value of field 'exportStatus'.
     * 
     * @param exportStatus the value of field 'exportStatus'.
     */
    public void setExportStatus(
            final java.lang.String exportStatus) {
        this._exportStatus = exportStatus;
    }

    /**
     * Sets the value of field 'importStatus'.
     * 
     * @param importStatus the value of field 'importStatus'.
     */
    public void setImportStatus(
            final nl.ixvodex.fews.castor.SystemMonitorImportStatusComplexType importStatus) {
        this._importStatus = importStatus;
    }

}
