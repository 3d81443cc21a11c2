/*
 * Collects relation entries in the order they are added and hands them out as an array.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * The relation elements of a location, in document order, per LocationRelationSequenceDescriptor.
 */
public class LocationRelationSequence implements java.io.Serializable {

    private java.util.List<nl.ixvodex.fews.castor.pi.LocationRelationComplexType> _relationList = new java.util.ArrayList<nl.ixvodex.fews.castor.pi.LocationRelationComplexType>();

    public void addRelation(final nl.ixvodex.fews.castor.pi.LocationRelationComplexType vRelation) {
        this._relationList.add(vRelation);
    }

    public nl.ixvodex.fews.castor.pi.LocationRelationComplexType[] getRelation() {
        // The zero-length array only gives the element type; toArray returns a new array sized to
        // the list, so an empty list yields an empty array.
        nl.ixvodex.fews.castor.pi.LocationRelationComplexType[] array = new nl.ixvodex.fews.castor.pi.LocationRelationComplexType[0];
        return this._relationList.toArray(array);
    }

}
