/*
 * Holds one reference to the exportSnapShot activity. SnapShotActivitiesComplexTypeDescriptor
 * reads and writes it through this getter and setter when mapping XML.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SnapShotActivitiesComplexType: the activities of a snapshot archive export (the exportSnapShot activity).
 */
public class SnapShotActivitiesComplexType implements java.io.Serializable {

    private nl.ixvodex.fews.castor.ExportSnapShotActivityComplexType _exportSnapShot;

    /**
     * The activity stays null until setExportSnapShot stores one.
     */
    public SnapShotActivitiesComplexType() {
        super();
    }

    public nl.ixvodex.fews.castor.ExportSnapShotActivityComplexType getExportSnapShot(
    ) {
        return this._exportSnapShot;
    }

    public void setExportSnapShot(
            final nl.ixvodex.fews.castor.ExportSnapShotActivityComplexType exportSnapShot) {
        this._exportSnapShot = exportSnapShot;
    }

}
