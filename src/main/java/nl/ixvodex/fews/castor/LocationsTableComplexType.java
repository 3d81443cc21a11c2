package nl.ixvodex.fews.castor;

/**
 * Import definition for extracting locations from a database.
 */
public class LocationsTableComplexType implements java.io.Serializable {


    /**
     * Geo datum of the imported locations.
     */
    private java.lang.String _geoDatum;

    /**
     * Common prefix of all location tables to be imported.
     * 
     */
    private java.lang.String _table;

    /**
     * Column with a unique key across all locations files.
     * 
     */
    private java.lang.String _keyColumn;

    /**
     * Column with the unique ID of a location.
     * 
     */
    private java.lang.String _idColumn;

    /**
     * Column with a persistent unique ID of a location.
     * 
     */
    private java.lang.String _persistentIdColumn;

    /**
     * Column with the name of a location, typically a display name.
     * 
     */
    private java.lang.String _nameColumn;

    /**
     * Column with a short name of a location, typically for map labeling.
     * 
     */
    private java.lang.String _shortNameColumn;

    /**
     * Column with a description of a location.
     * 
     */
    private java.lang.String _descriptionColumn;

    /**
     * Column with a icon (filename) of a location.
     * 
     */
    private java.lang.String _iconColumn;

    /**
     * Column with a tooltip of a location.
     * 
     */
    private java.lang.String _toolTipColumn;

    /**
     * Column with parent location ID.
     * 
     */
    private java.lang.String _parentLocationIdColumn;

    /**
     * Optional column with start time of visibility of a
     * location.
     * 
     */
    private java.lang.String _visibilityStartTimeColumn;

    /**
     * Optional column with end time of visibility of a location.
     * 
     */
    private java.lang.String _visibilityEndTimeColumn;

    /**
     * Column with coordinate system name and X coordinate of a
     * location.
     * 
     */
    private java.lang.String _xColumn;

    /**
     * Column with Y coordinate of a location.
     * 
     */
    private java.lang.String _yColumn;

    /**
     * Column with Z coordinate of a location, "0" by default.
     * 
     */
    private java.lang.String _zColumn = "0";

    /**
     * Column with the area polygon of a location.
     * 
     */
    private java.lang.String _areaColumn;

    /**
     * Internal content storage
     */
    private java.util.ArrayList _relationList;

    /**
     * Internal content storage
     */
    private java.util.ArrayList _attributeList;

    public LocationsTableComplexType() {
        super();
        // Repeats the field initializer. zColumn starts as "0" while every other column name
        // starts null until set.
        setZColumn("0");
        // Both lists start empty and are never null, so counts are 0 and the array getters return
        // empty arrays.
        this._relationList = new java.util.ArrayList();
        this._attributeList = new java.util.ArrayList();
    }

    public void addAttribute(
            final nl.ixvodex.fews.castor.DatabaseAttributeComplexType vAttribute)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Order of attributes is kept as added.
        this._attributeList.add(vAttribute);
    }

    public void addAttribute(
            final int index,
            final nl.ixvodex.fews.castor.DatabaseAttributeComplexType vAttribute)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts at index and shifts later attributes up by one. ArrayList accepts 0 through
        // size, so index equal to size appends.
        this._attributeList.add(index, vAttribute);
    }

    public void addRelation(
            final nl.ixvodex.fews.castor.DatabaseLocationRelationComplexType vRelation)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Relations keep the order they were added in.
        this._relationList.add(vRelation);
    }

    public void addRelation(
            final int index,
            final nl.ixvodex.fews.castor.DatabaseLocationRelationComplexType vRelation)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts at index and shifts later relations up by one. Index equal to size appends.
        this._relationList.add(index, vRelation);
    }

    public void clearAttribute(
    ) {
        this._attributeList.clear();
    }

    public void clearRelation(
    ) {
        this._relationList.clear();
    }

    public java.util.Enumeration enumerateAttribute(
    ) {
        // Wraps a live iterator. Changing the attribute list while enumerating can throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._attributeList.iterator());
    }

    public java.util.Enumeration enumerateRelation(
    ) {
        // Wraps a live iterator. Changing the relation list while enumerating can throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._relationList.iterator());
    }

    /**
     * Returns the value of field 'areaColumn'. The field 'areaColumn'
     * has the following description: Column with the area polygon of a location.
     * 
     * 
     * @return the value of field 'areaColumn'.
     */
    public java.lang.String getAreaColumn(
    ) {
        return this._areaColumn;
    }

    public nl.ixvodex.fews.castor.DatabaseAttributeComplexType getAttribute(int index)
            throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > this._attributeList.size())) {
            throw new java.lang.IndexOutOfBoundsException();
        }

        // The raw list is filled only through methods typed to DatabaseAttributeComplexType, which
        // keeps this cast from failing.
        return (nl.ixvodex.fews.castor.DatabaseAttributeComplexType) _attributeList.get(index);
    }

    public nl.ixvodex.fews.castor.DatabaseAttributeComplexType[] getAttribute(
    ) {
        int size = this._attributeList.size();
        // A new array is built on each call, but it shares the attribute objects with the list.
        DatabaseAttributeComplexType[] mArray = new DatabaseAttributeComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.DatabaseAttributeComplexType) _attributeList.get(index);
        }
        return mArray;
    }

    public int getAttributeCount(
    ) {
        return this._attributeList.size();
    }

    /**
     * Returns the value of field 'descriptionColumn'. The field
     * 'descriptionColumn' has the following description: Column with a description of a location.
     * 
     * 
     * @return the value of field 'descriptionColumn'.
     */
    public java.lang.String getDescriptionColumn(
    ) {
        return this._descriptionColumn;
    }

    public java.lang.String getGeoDatum(
    ) {
        // Geo datum of the imported locations, or null until set.
        return this._geoDatum;
    }

    /**
     * Returns the value of field 'iconColumn'. The field 'iconColumn'
     * has the following description: Column with a icon (filename) of a location.
     * 
     * 
     * @return the value of field 'iconColumn'.
     */
    public java.lang.String getIconColumn(
    ) {
        return this._iconColumn;
    }

    /**
     * Returns the value of field 'idColumn'. The field 'idColumn' has
     * the following description: Column with the unique ID of a location.
     * 
     * 
     * @return the value of field 'idColumn'.
     */
    public java.lang.String getIdColumn(
    ) {
        return this._idColumn;
    }

    /**
     * Returns the value of field 'keyColumn'. The field 'keyColumn'
     * has the following description: Column with a unique key across all locations files.
     * 
     * 
     * @return the value of field 'keyColumn'.
     */
    public java.lang.String getKeyColumn(
    ) {
        // The key column must be unique across all location files, which is a wider rule than the
        // id column's uniqueness per location.
        return this._keyColumn;
    }

    /**
     * Returns the value of field 'nameColumn'. The field 'nameColumn'
     * has the following description: Column with the name of a location, typically a display name.
     * 
     * 
     * @return the value of field 'nameColumn'.
     */
    public java.lang.String getNameColumn(
    ) {
        return this._nameColumn;
    }

    /**
     * Returns the value of field 'parentLocationIdColumn'. The
     * field 'parentLocationIdColumn' has the following
     * description: Column with parent location ID.
     * 
     * 
     * @return the value of field 'parentLocationIdColumn'.
     */
    public java.lang.String getParentLocationIdColumn(
    ) {
        return this._parentLocationIdColumn;
    }

    /**
     * Returns the value of field 'persistentIdColumn'. The field
     * 'persistentIdColumn' has the following description:
     * Column with a persistent unique ID of a location.
     * 
     * 
     * @return the value of field 'persistentIdColumn'.
     */
    public java.lang.String getPersistentIdColumn(
    ) {
        // Kept apart from idColumn. This column names a persistent unique ID, which is separate
        // from the id column.
        return this._persistentIdColumn;
    }

    public nl.ixvodex.fews.castor.DatabaseLocationRelationComplexType getRelation(int index)
            throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > this._relationList.size())) {
            throw new java.lang.IndexOutOfBoundsException();
        }

        // Every add and set method here takes DatabaseLocationRelationComplexType, which keeps
        // this cast from failing.
        return (nl.ixvodex.fews.castor.DatabaseLocationRelationComplexType) _relationList.get(index);
    }

    public nl.ixvodex.fews.castor.DatabaseLocationRelationComplexType[] getRelation(
    ) {
        int size = this._relationList.size();
        // A new array is built on each call, sharing the relation objects with the list.
        DatabaseLocationRelationComplexType[] mArray = new DatabaseLocationRelationComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.DatabaseLocationRelationComplexType) _relationList.get(index);
        }
        return mArray;
    }

    public int getRelationCount(
    ) {
        return this._relationList.size();
    }

    /**
     * Returns the value of field 'shortNameColumn'. The field
     * 'shortNameColumn' has the following description: Column with a short name of a location, typically
     * for map labeling.
     * 
     * 
     * @return the value of field 'shortNameColumn'.
     */
    public java.lang.String getShortNameColumn(
    ) {
        return this._shortNameColumn;
    }

    public java.lang.String getTable(
    ) {
        // Returns the common prefix shared by all location tables to import, not one full table
        // name.
        return this._table;
    }

    /**
     * Returns the value of field 'toolTipColumn'. The field 'toolTipColumn'
     * has the following description: Column with a tooltip column of a location.
     * 
     * 
     * @return the value of field 'toolTipColumn'.
     */
    public java.lang.String getToolTipColumn(
    ) {
        return this._toolTipColumn;
    }

    /**
     * Returns the value of field 'visibilityEndTimeColumn'. The
     * field 'visibilityEndTimeColumn' has the following
     * description: Optional column with end time of visibility of
     * a location.
     * 
     * 
     * @return the value of field 'visibilityEndTimeColumn'.
     */
    public java.lang.String getVisibilityEndTimeColumn(
    ) {
        // Optional, and null when no visibility end time column is configured.
        return this._visibilityEndTimeColumn;
    }

    /**
     * Returns the value of field 'visibilityStartTimeColumn'.
     * The field 'visibilityStartTimeColumn' has the following
     * description: Optional column with start time of visibility
     * of a location.
     * 
     * 
     * @return the value of field 'visibilityStartTimeColumn'.
     */
    public java.lang.String getVisibilityStartTimeColumn(
    ) {
        // Optional, and null when no visibility start time column is configured.
        return this._visibilityStartTimeColumn;
    }

    /**
     * Returns the value of field 'xColumn'. The field 'xColumn' has
     * the following description: Column with coordinate system
     * name and X coordinate of a
     * location.
     * 
     * 
     * @return the value of field 'xColumn'.
     */
    public java.lang.String getXColumn(
    ) {
        // Per its field description this column carries the coordinate system name as well as X.
        // The Y and Z columns carry only their coordinate.
        return this._xColumn;
    }

    /**
     * Returns the value of field 'yColumn'. The field 'yColumn' has
     * the following description: Column with Y coordinate of a location.
     * 
     * 
     * @return the value of field 'yColumn'.
     */
    public java.lang.String getYColumn(
    ) {
        return this._yColumn;
    }

    /**
     * Returns the value of field 'zColumn'. The field 'zColumn' has
     * the following description: Column with Z coordinate of a location, "0" by default.
     * 
     * 
     * @return the value of field 'zColumn'.
     */
    public java.lang.String getZColumn(
    ) {
        // Returns "0" unless setZColumn replaced it, including with null.
        return this._zColumn;
    }

    public boolean isValid(
    ) {
        try {
            // Any validation failure becomes false, and the exception is discarded.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(
            final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public boolean removeAttribute(
            final nl.ixvodex.fews.castor.DatabaseAttributeComplexType vAttribute) {
        // Removes only the first attribute equal to the argument. Later duplicates stay.
        boolean removed = _attributeList.remove(vAttribute);
        return removed;
    }

    public boolean removeRelation(
            final nl.ixvodex.fews.castor.DatabaseLocationRelationComplexType vRelation) {
        // Removes only the first relation equal to the argument. Later duplicates stay.
        boolean removed = _relationList.remove(vRelation);
        return removed;
    }

    /**
     * Sets the value of field 'areaColumn'. The field 'areaColumn' has
     * the following description: Column with the area polygon of a location.
     * 
     * 
     * @param areaColumn the value of field 'areaColumn'.
     */
    public void setAreaColumn(
            final java.lang.String areaColumn) {
        this._areaColumn = areaColumn;
    }

    public void setAttribute(
            final int index,
            final nl.ixvodex.fews.castor.DatabaseAttributeComplexType vAttribute)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > this._attributeList.size())) {
            throw new java.lang.IndexOutOfBoundsException();
        }
        // Replaces the attribute at index in place. The list size does not change.
        this._attributeList.set(index, vAttribute);
    }

    public void setAttribute(
            final nl.ixvodex.fews.castor.DatabaseAttributeComplexType[] vAttributeArray) {
        //-- copy array
        _attributeList.clear();

        // The list is cleared before the array is read. A null array leaves no attributes and
        // throws NullPointerException. Null elements are stored as given.
        for (int i = 0; i < vAttributeArray.length; i++) {
            this._attributeList.add(vAttributeArray[i]);
        }
    }

    /**
     * Sets the value of field 'descriptionColumn'. The field
     * 'descriptionColumn' has the following description: Column with a description of a location.
     * 
     * 
     * @param descriptionColumn the value of field 'descriptionColumn'.
     */
    public void setDescriptionColumn(
            final java.lang.String descriptionColumn) {
        this._descriptionColumn = descriptionColumn;
    }

    /**
     * Sets the value of field 'geoDatum'. The field 'geoDatum' has
     * the following description: Geo datum of the imported locations.
     * 
     * 
     * @param geoDatum the value of field 'geoDatum'.
     */
    public void setGeoDatum(
            final java.lang.String geoDatum) {
        this._geoDatum = geoDatum;
    }

    /**
     * Sets the value of field 'iconColumn'. The field 'iconColumn' has
     * the following description: Column with a icon (filename) of a location.
     * 
     * 
     * @param iconColumn the value of field 'iconColumn'.
     */
    public void setIconColumn(
            final java.lang.String iconColumn) {
        this._iconColumn = iconColumn;
    }

    /**
     * Sets the value of field 'idColumn'. The field 'idColumn' has the
     * following description: Column with the unique ID of a location.
     * 
     * 
     * @param idColumn the value of field 'idColumn'.
     */
    public void setIdColumn(
            final java.lang.String idColumn) {
        this._idColumn = idColumn;
    }

    /**
     * Sets the value of field 'keyColumn'. The field 'keyColumn' has
     * the following description: Column with a unique key across all locations files.
     * 
     * 
     * @param keyColumn the value of field 'keyColumn'.
     */
    public void setKeyColumn(
            final java.lang.String keyColumn) {
        this._keyColumn = keyColumn;
    }

    /**
     * Sets the value of field 'nameColumn'. The field 'nameColumn' has
     * the following description: Column with the name of a location, typically a display name.
     * 
     * 
     * @param nameColumn the value of field 'nameColumn'.
     */
    public void setNameColumn(
            final java.lang.String nameColumn) {
        this._nameColumn = nameColumn;
    }

    /**
     * Sets the value of field 'parentLocationIdColumn'. The
     * field 'parentLocationIdColumn' has the following
     * description: Column with parent location ID.
     * 
     * 
     * @param parentLocationIdColumn the value of field
     * 'parentLocationIdColumn'.
     */
    public void setParentLocationIdColumn(
            final java.lang.String parentLocationIdColumn) {
        this._parentLocationIdColumn = parentLocationIdColumn;
    }

    /**
     * Sets the value of field 'persistentIdColumn'. The field
     * 'persistentIdColumn' has the following description:
     * Column with a persistent unique ID of a location.
     * 
     * 
     * @param persistentIdColumn the value of field
     * 'persistentIdColumn'.
     */
    public void setPersistentIdColumn(
            final java.lang.String persistentIdColumn) {
        this._persistentIdColumn = persistentIdColumn;
    }

    public void setRelation(
            final int index,
            final nl.ixvodex.fews.castor.DatabaseLocationRelationComplexType vRelation)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > this._relationList.size())) {
            throw new java.lang.IndexOutOfBoundsException();
        }
        // Replaces the relation at index in place. The list size does not change.
        this._relationList.set(index, vRelation);
    }

    public void setRelation(
            final nl.ixvodex.fews.castor.DatabaseLocationRelationComplexType[] vRelationArray) {
        //-- copy array
        _relationList.clear();

        // The list is cleared before the array is read. A null array leaves no relations and
        // throws NullPointerException.
        for (int i = 0; i < vRelationArray.length; i++) {
            this._relationList.add(vRelationArray[i]);
        }
    }

    /**
     * Sets the value of field 'shortNameColumn'. The field
     * 'shortNameColumn' has the following description: Column with a short name of a location, typically
     * for map labeling.
     * 
     * 
     * @param shortNameColumn the value of field 'shortNameColumn'.
     */
    public void setShortNameColumn(
            final java.lang.String shortNameColumn) {
        this._shortNameColumn = shortNameColumn;
    }

    /**
     * Sets the value of field 'table'. The field 'table' has the
     * following description: Common prefix of all location tables to be imported.
     * 
     * 
     * @param table the value of field 'table'.
     */
    public void setTable(
            final java.lang.String table) {
        this._table = table;
    }

    /**
     * Sets the value of field 'toolTipColumn'. The field
     * 'toolTipColumn' has the following description: Column with a tooltip column of a location.
     * 
     * 
     * @param toolTipColumn the value of field 'toolTipColumn'.
     */
    public void setToolTipColumn(
            final java.lang.String toolTipColumn) {
        this._toolTipColumn = toolTipColumn;
    }

    /**
     * Sets the value of field 'visibilityEndTimeColumn'. The
     * field 'visibilityEndTimeColumn' has the following
     * description: Optional column with end time of visibility of
     * a location.
     * 
     * 
     * @param visibilityEndTimeColumn the value of field
     * 'visibilityEndTimeColumn'.
     */
    public void setVisibilityEndTimeColumn(
            final java.lang.String visibilityEndTimeColumn) {
        this._visibilityEndTimeColumn = visibilityEndTimeColumn;
    }

    /**
     * Sets the value of field 'visibilityStartTimeColumn'. The
     * field 'visibilityStartTimeColumn' has the following
     * description: Optional column with start time of visibility
     * of a location.
     * 
     * 
     * @param visibilityStartTimeColumn the value of field
     * 'visibilityStartTimeColumn'.
     */
    public void setVisibilityStartTimeColumn(
            final java.lang.String visibilityStartTimeColumn) {
        this._visibilityStartTimeColumn = visibilityStartTimeColumn;
    }

    /**
     * Sets the value of field 'xColumn'. The field 'xColumn' has the
     * following description: Column with coordinate system
     * name and X coordinate of a
     * location.
     * 
     * 
     * @param xColumn the value of field 'xColumn'.
     */
    public void setXColumn(
            final java.lang.String xColumn) {
        this._xColumn = xColumn;
    }

    /**
     * Sets the value of field 'yColumn'. The field 'yColumn' has the
     * following description: Column with Y coordinate of a location.
     * 
     * 
     * @param yColumn the value of field 'yColumn'.
     */
    public void setYColumn(
            final java.lang.String yColumn) {
        this._yColumn = yColumn;
    }

    /**
     * Sets the value of field 'zColumn'. The field 'zColumn' has the
     * following description: Column with Z coordinate of a location, "0" by default.
     * 
     * 
     * @param zColumn the value of field 'zColumn'.
     */
    public void setZColumn(
            final java.lang.String zColumn) {
        // Any value is stored, including null, which replaces the "0" default.
        this._zColumn = zColumn;
    }

    public static nl.ixvodex.fews.castor.LocationsTableComplexType unmarshalLocationsTableComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast is needed because Unmarshaller.unmarshal returns Object.
        return (nl.ixvodex.fews.castor.LocationsTableComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LocationsTableComplexType.class, reader);
    }

    public void validate(
    )
            throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
