package nl.ixvodex.fews.castor;

/**
 * Class LocationSetTableGroup.
 */
public class LocationSetTableGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _attributeList;

    private java.lang.String _timeZoneOffset;

    private java.lang.String _dateTimePattern;

    private java.util.ArrayList _relationList;

    private java.lang.String _id;

    private java.lang.String _parentLocationId;

    private java.lang.String _name;

    private java.lang.String _shortName;

    private java.lang.String _description;

    private java.lang.String _iconName;

    private java.lang.String _toolTip;

    private java.lang.String _label;

    private java.lang.String _visibilityStartTime;

    private java.lang.String _visibilityEndTime;

    private nl.ixvodex.fews.castor.LocationSetTableGroupSequence _locationSetTableGroupSequence;

    private java.lang.String _z;

    private java.lang.String _area;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationSetTableGroup() {
        super();
        this._attributeList = new java.util.ArrayList();
        this._relationList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.LocationSetTableGroup()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'area'.
     * 
     * @return the value of field 'Area'.
     */
    public java.lang.String getArea(
    ) {
        return this._area;
    }

    /**
     * Method getAttribute.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.AttributeComplexType at the given index
     */
    public nl.ixvodex.fews.castor.AttributeComplexType getAttribute(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._attributeList.size()) {
            throw new IndexOutOfBoundsException("getAttribute: Index value '" + index + "' not in range [0.." + (this._attributeList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.AttributeComplexType) _attributeList.get(index);
    }

    /**
     * Method getAttributeCount.
     * 
     * @return the size of this collection
     */
    public int getAttributeCount(
    ) {
        return this._attributeList.size();
    }

    /**
     * Returns the value of field 'dateTimePattern'.
     * 
     * @return the value of field 'DateTimePattern'.
     */
    public java.lang.String getDateTimePattern(
    ) {
        return this._dateTimePattern;
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Returns the value of field 'iconName'.
     * 
     * @return the value of field 'IconName'.
     */
    public java.lang.String getIconName(
    ) {
        return this._iconName;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'label'.
     * 
     * @return the value of field 'Label'.
     */
    public java.lang.String getLabel(
    ) {
        return this._label;
    }

    /**
     * Returns the value of field 'locationSetTableGroupSequence'.
     * 
     * @return the value of field 'LocationSetTableGroupSequence'.
     */
    public nl.ixvodex.fews.castor.LocationSetTableGroupSequence getLocationSetTableGroupSequence(
    ) {
        return this._locationSetTableGroupSequence;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Returns the value of field 'parentLocationId'.
     * 
     * @return the value of field 'ParentLocationId'.
     */
    public java.lang.String getParentLocationId(
    ) {
        return this._parentLocationId;
    }

    /**
     * Method getRelation.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.LocationRelationComplexType at the given index
     */
    public nl.ixvodex.fews.castor.LocationRelationComplexType getRelation(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._relationList.size()) {
            throw new IndexOutOfBoundsException("getRelation: Index value '" + index + "' not in range [0.." + (this._relationList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.LocationRelationComplexType) _relationList.get(index);
    }

    /**
     * Method getRelationCount.
     * 
     * @return the size of this collection
     */
    public int getRelationCount(
    ) {
        return this._relationList.size();
    }

    /**
     * Returns the value of field 'shortName'.
     * 
     * @return the value of field 'ShortName'.
     */
    public java.lang.String getShortName(
    ) {
        return this._shortName;
    }

    /**
     * Returns the value of field 'timeZoneOffset'.
     * 
     * @return the value of field 'TimeZoneOffset'.
     */
    public java.lang.String getTimeZoneOffset(
    ) {
        return this._timeZoneOffset;
    }

    /**
     * Returns the value of field 'toolTip'.
     * 
     * @return the value of field 'ToolTip'.
     */
    public java.lang.String getToolTip(
    ) {
        return this._toolTip;
    }

    /**
     * Returns the value of field 'visibilityEndTime'.
     * 
     * @return the value of field 'VisibilityEndTime'.
     */
    public java.lang.String getVisibilityEndTime(
    ) {
        return this._visibilityEndTime;
    }

    /**
     * Returns the value of field 'visibilityStartTime'.
     * 
     * @return the value of field 'VisibilityStartTime'.
     */
    public java.lang.String getVisibilityStartTime(
    ) {
        return this._visibilityStartTime;
    }

    /**
     * Returns the value of field 'z'.
     * 
     * @return the value of field 'Z'.
     */
    public java.lang.String getZ(
    ) {
        return this._z;
    }

}
