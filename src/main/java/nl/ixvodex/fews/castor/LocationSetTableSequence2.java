/*
 * Holds values bound from XML: four optional ColumnDisplayNameAnnotatedIdType references (z, bed
 * level, layer sigma coordinate, area), an optional AttributesSequence, and an ordered list of
 * relations. The single-valued fields are plain get/set pairs that stay null until set. Relations
 * can only be appended with addRelation and then read back by index, as a whole array, or as a
 * count.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LocationSetTableSequence2.
 * 
 * Bound through LocationSetTableSequence2Descriptor; fields and XML names follow the descriptor.
 */
public class LocationSetTableSequence2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _z.
     */
    private ColumnDisplayNameAnnotatedIdType _z;

    /**
     * Field _bedLevel.
     */
    private ColumnDisplayNameAnnotatedIdType _bedLevel;

    /**
     * Field _layerSigmaCoordinate.
     */
    private ColumnDisplayNameAnnotatedIdType _layerSigmaCoordinate;

    /**
     * Field _area.
     */
    private ColumnDisplayNameAnnotatedIdType _area;

    /**
     * Field _relationList.
     */
    private java.util.ArrayList _relationList;

    /**
     * Field _attributesSequence.
     */
    private AttributesSequence _attributesSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationSetTableSequence2() {
        super();
        // The list is created here so that addRelation, getRelation and getRelationCount never
        // meet a null list; a new object starts with zero relations.
        this._relationList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addRelation(final LocationRelationComplexType vRelation) throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, so index order follows call order; ArrayList accepts null, so a null
        // relation is stored and counted like any other.
        this._relationList.add(vRelation);
    }

    public ColumnDisplayNameAnnotatedIdType getArea() {
        return this._area;
    }

    public AttributesSequence getAttributesSequence() {
        return this._attributesSequence;
    }

    public ColumnDisplayNameAnnotatedIdType getBedLevel() {
        return this._bedLevel;
    }

    public ColumnDisplayNameAnnotatedIdType getLayerSigmaCoordinate() {
        return this._layerSigmaCoordinate;
    }

    public LocationRelationComplexType[] getRelation() {
        LocationRelationComplexType[] array = new LocationRelationComplexType[0];
        // With a zero-length array, toArray returns a new array of the right runtime type, so
        // changing the returned array leaves the list alone, though its elements are the same
        // objects.
        return (LocationRelationComplexType[]) this._relationList.toArray(array);
    }

    public LocationRelationComplexType getRelation(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._relationList.size()) {
            // Valid indexes run from 0 to size-1: with three relations index 3 throws with the
            // text '[0..2]', and on an empty list every index throws with '[0..-1]'.
            throw new IndexOutOfBoundsException("getRelation: Index value '" + index + "' not in range [0.." + (this._relationList.size() - 1) + "]");
        }
        // The cast is needed because the list is a raw ArrayList; only addRelation puts items into
        // it.
        return (LocationRelationComplexType) _relationList.get(index);
    }

    public int getRelationCount() {
        return this._relationList.size();
    }

    public ColumnDisplayNameAnnotatedIdType getZ() {
        return this._z;
    }

    public void setArea(final ColumnDisplayNameAnnotatedIdType area) {
        this._area = area;
    }

    public void setAttributesSequence(final AttributesSequence attributesSequence) {
        this._attributesSequence = attributesSequence;
    }

    public void setBedLevel(final ColumnDisplayNameAnnotatedIdType bedLevel) {
        this._bedLevel = bedLevel;
    }

    public void setLayerSigmaCoordinate(final ColumnDisplayNameAnnotatedIdType layerSigmaCoordinate) {
        this._layerSigmaCoordinate = layerSigmaCoordinate;
    }

    public void setZ(final ColumnDisplayNameAnnotatedIdType z) {
        this._z = z;
    }

}
