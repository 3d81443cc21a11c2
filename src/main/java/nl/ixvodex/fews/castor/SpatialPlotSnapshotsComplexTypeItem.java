package nl.ixvodex.fews.castor;

/**
 * One list entry wrapping a single snapshot. The snapshot stays null until it is set or
 * unmarshalled.
 */
@SuppressWarnings({
    "rawtypes",
    "unchecked"
})
public class SpatialPlotSnapshotsComplexTypeItem implements java.io.Serializable
{
    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private SpatialPlotSnapshotComplexType _snapshot;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public SpatialPlotSnapshotsComplexTypeItem()
    {
        super();
    }

    // -----------/
    // - Methods -/
    // -----------/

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
    public void setSnapshot(final SpatialPlotSnapshotComplexType snapshot)
    {
        // Stores the reference as given. No copy is made and null is accepted.
        this._snapshot = snapshot;
    }
}
