/*
 * Holds the UsedGauging objects of a UsedGaugins element in an ArrayList. Items are appended by
 * addUsedGauging and read back as an array.
 */
package nl.ixvodex.fews.castor.kisters;

/**
 * Castor-bound container of the UsedGauging entries of a Version, in document order.
 */
public class UsedGaugins implements java.io.Serializable {

    private java.util.List<nl.ixvodex.fews.castor.kisters.UsedGauging> _usedGaugingList = new java.util.ArrayList<nl.ixvodex.fews.castor.kisters.UsedGauging>();

    public void addUsedGauging(final nl.ixvodex.fews.castor.kisters.UsedGauging vUsedGauging) {
        this._usedGaugingList.add(vUsedGauging);
    }

    public nl.ixvodex.fews.castor.kisters.UsedGauging[] getUsedGauging() {
        // A new array is returned on each call; the zero-length argument only fixes its element
        // type.
        nl.ixvodex.fews.castor.kisters.UsedGauging[] array = new nl.ixvodex.fews.castor.kisters.UsedGauging[0];
        return this._usedGaugingList.toArray(array);
    }

}
