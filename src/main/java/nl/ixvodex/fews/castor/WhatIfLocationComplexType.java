package nl.ixvodex.fews.castor;

/**
 * Class WhatIfLocationComplexType.
 */
public class WhatIfLocationComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.AttributesSequence _attributesSequence;

    private java.lang.String _id;

    private java.lang.String _name;

    private java.lang.String _parentLocationId;

    private double _x;

    /**
     * keeps track of state for field: _x
     */
    private boolean _has_x;

    private double _y;

    /**
     * keeps track of state for field: _y
     */
    private boolean _has_y;

    private int _z;

    /**
     * keeps track of state for field: _z
     */
    private boolean _has_z;


      //----------------/
     //- Constructors -/
    //----------------/

    public WhatIfLocationComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WhatIfLocationComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteX(
    ) {
        this._has_x= false;
    }

    /**
     */
    public void deleteY(
    ) {
        this._has_y= false;
    }

    /**
     */
    public void deleteZ(
    ) {
        this._has_z= false;
    }

    /**
     * Returns the value of field 'attributesSequence'.
     * 
     * @return the value of field 'AttributesSequence'.
     */
    public nl.ixvodex.fews.castor.AttributesSequence getAttributesSequence(
    ) {
        return this._attributesSequence;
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
     * Returns the value of field 'x'.
     * 
     * @return the value of field 'X'.
     */
    public double getX(
    ) {
        return this._x;
    }

    /**
     * Returns the value of field 'y'.
     * 
     * @return the value of field 'Y'.
     */
    public double getY(
    ) {
        return this._y;
    }

    /**
     * Returns the value of field 'z'.
     * 
     * @return the value of field 'Z'.
     */
    public int getZ(
    ) {
        return this._z;
    }

    /**
     * Method hasX.
     * 
     * @return true if at least one X has been added
     */
    public boolean hasX(
    ) {
        return this._has_x;
    }

    /**
     * Method hasY.
     * 
     * @return true if at least one Y has been added
     */
    public boolean hasY(
    ) {
        return this._has_y;
    }

    /**
     * Method hasZ.
     * 
     * @return true if at least one Z has been added
     */
    public boolean hasZ(
    ) {
        return this._has_z;
    }

    /**
     * Sets the value of field 'attributesSequence'.
     * 
     * @param attributesSequence the value of field 'attributesSequence'.
     */
    public void setAttributesSequence(
            final nl.ixvodex.fews.castor.AttributesSequence attributesSequence) {
        this._attributesSequence = attributesSequence;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'parentLocationId'.
     * 
     * @param parentLocationId the value of field 'parentLocationId'.
     */
    public void setParentLocationId(
            final java.lang.String parentLocationId) {
        this._parentLocationId = parentLocationId;
    }

    /**
     * Sets the value of field 'x'.
     * 
     * @param x the value of field 'x'.
     */
    public void setX(
            final double x) {
        this._x = x;
        this._has_x = true;
    }

    /**
     * Sets the value of field 'y'.
     * 
     * @param y the value of field 'y'.
     */
    public void setY(
            final double y) {
        this._y = y;
        this._has_y = true;
    }

    /**
     * Sets the value of field 'z'.
     * 
     * @param z the value of field 'z'.
     */
    public void setZ(
            final int z) {
        this._z = z;
        this._has_z = true;
    }

}
