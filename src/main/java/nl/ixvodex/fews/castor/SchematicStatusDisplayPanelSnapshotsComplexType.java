/*
 * Extends the panel report with an ordered list of snapshot objects and keeps every inherited
 * list, choice and dimension field. Snapshots are managed with the same add, remove, set, get and
 * enumerate pattern as the parent's lists. The list is created in the constructor and never
 * reassigned. Marshalling, unmarshalling and validation go through Castor with this subclass's
 * type, so its descriptor, which adds the snapshot element, decides the XML form.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class SchematicStatusDisplayPanelSnapshotsComplexType extends
        nl.ixvodex.fews.castor.SchematicStatusDisplayPanelReportComplexType implements java.io.Serializable {
    private java.util.ArrayList _snapshotList;

    /**
     * super() builds the parent's variable and transformation lists before the snapshot list is
     * created, so all three start empty.
     */
    public SchematicStatusDisplayPanelSnapshotsComplexType() {
        super();
        this._snapshotList = new java.util.ArrayList();
    }

	 public void addSnapshot(final nl.ixvodex.fews.castor.SchematicStatusDisplayPanelSnapshotComplexType vSnapshot)
        throws java.lang.IndexOutOfBoundsException {
        this._snapshotList.add(vSnapshot);
    }

	 /**
	  * Inserts and shifts later snapshots right. The index may range from 0 to getSnapshotCount(),
	  * where the upper end appends.
	  */
	 public void addSnapshot(final int index, final nl.ixvodex.fews.castor.SchematicStatusDisplayPanelSnapshotComplexType vSnapshot)
        throws java.lang.IndexOutOfBoundsException {
        this._snapshotList.add(index, vSnapshot);
    }

    public void clearSnapshot(
    ) {
        this._snapshotList.clear();
    }

    public java.util.Enumeration enumerateSnapshot(
    ) {
        return new org.exolab.castor.util.IteratorEnumeration(this._snapshotList.iterator());
    }

    public nl.ixvodex.fews.castor.SchematicStatusDisplayPanelSnapshotComplexType getSnapshot(final int index)
        throws java.lang.IndexOutOfBoundsException {
        // This check stops negative indexes and ArrayList.get stops any at or past size, so only
        // 0..size-1 returns a snapshot.
        if ((index < 0) || (index > this._snapshotList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.SchematicStatusDisplayPanelSnapshotComplexType) _snapshotList.get(index);
    }

    /**
     * Returns a new array sized to the list; the array is independent of the list but holds the
     * same snapshot objects.
     */
    public nl.ixvodex.fews.castor.SchematicStatusDisplayPanelSnapshotComplexType[] getSnapshot(
    ) {
        final int size = this._snapshotList.size();
        final nl.ixvodex.fews.castor.SchematicStatusDisplayPanelSnapshotComplexType[] mArray = new nl.ixvodex.fews.castor.SchematicStatusDisplayPanelSnapshotComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.SchematicStatusDisplayPanelSnapshotComplexType) this._snapshotList.get(index);
        }
        return mArray;
    }

    public int getSnapshotCount(
    ) {
        return this._snapshotList.size();
    }

    @Override
	 public boolean isValid(
    ) {
        // ValidationException becomes false; any other exception from validate() propagates.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    @Override
	 public void marshal(
            final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {

        Marshaller.marshal(this, out);
    }

    @Override
	 public void marshal(
            final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {

        Marshaller.marshal(this, handler);
    }

	 /**
	  * Uses equals() and removes only the first match, returning whether one was found.
	  */
	 public boolean removeSnapshot(final nl.ixvodex.fews.castor.SchematicStatusDisplayPanelSnapshotComplexType vSnapshot) {
        return this._snapshotList.remove(vSnapshot);
    }

	 public void setSnapshot(final int index, final nl.ixvodex.fews.castor.SchematicStatusDisplayPanelSnapshotComplexType vSnapshot)
        throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > this._snapshotList.size())) {
            throw new IndexOutOfBoundsException();
        }
        this._snapshotList.set(index, vSnapshot);
    }

	 /**
	  * The list is cleared before copying, so a null array leaves the snapshot list empty and then
	  * throws NullPointerException.
	  */
	 public void setSnapshot(final nl.ixvodex.fews.castor.SchematicStatusDisplayPanelSnapshotComplexType[] snapshotArray) {
        //-- copy array
        this._snapshotList.clear();

        for (int i = 0; i < snapshotArray.length; i++) {
            this._snapshotList.add(snapshotArray[i]);
        }
    }

	 /**
	  * Returns the subclass type, so callers reading snapshot XML can use getSnapshot without
	  * another cast.
	  */
	 public static nl.ixvodex.fews.castor.SchematicStatusDisplayPanelSnapshotsComplexType unmarshalSchematicStatusDisplayPanelSnapshotsComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.SchematicStatusDisplayPanelSnapshotsComplexType)
                Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SchematicStatusDisplayPanelSnapshotsComplexType.class, reader);
    }

    @Override
	 public void validate(
    )
            throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
