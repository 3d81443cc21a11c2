package nl.ixvodex.fews.castor;

/**
 * Class SpatialPlotSnapshotsComplexTypeItem.
 */
public class SpatialPlotSnapshotsComplexTypeItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _snapshot
     */
    private SpatialPlotSnapshotComplexType _snapshot;


      //----------------/
     //- Constructors -/
    //----------------/

    public SpatialPlotSnapshotsComplexTypeItem() {
        // _snapshot stays null until setSnapshot is called. Because equals is not overridden, the
        // parent list's remove method matches items of this class by identity.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'snapshot'.
     * 
     * @return the value of field 'Snapshot'.
     */
    public SpatialPlotSnapshotComplexType getSnapshot()
    {
        return this._snapshot;
    }

    /**
     * Sets the value of field 'snapshot'.
     * 
     * @param snapshot the value of field 'snapshot'.
     */
    public void setSnapshot(SpatialPlotSnapshotComplexType snapshot)
    {
        // Stores the reference without copying it, and passing null clears the snapshot.
        this._snapshot = snapshot;
    }

}
