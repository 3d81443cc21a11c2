package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type LocationDataComplexType.
 */
public class LocationDataComplexType implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.lang.String _name;

    private java.lang.String _description;

    private java.lang.String _parentLocationId;

    private java.lang.String _shortName;

    private java.lang.String _toolTip;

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

    private double _z;

    /**
     * keeps track of state for field: _z
     */
    private boolean _has_z;


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getId() {
        return this._id;
    } //-- java.lang.String getId() 

    public void setId(final java.lang.String id) {
        this._id = id;
    } //-- void setId(java.lang.String) 

    public java.lang.String getName() {
        return this._name;
    } //-- java.lang.String getName() 

    public void setName(final java.lang.String name) {
        this._name = name;
    } //-- void setName(java.lang.String) 

    public java.lang.String getDescription() {
        return this._description;
    } //-- java.lang.String getDescription() 

    public void setDescription(final java.lang.String description) {
        this._description = description;
    } //-- void setDescription(java.lang.String) 

    public java.lang.String getParentLocationId() {
        return this._parentLocationId;
    } //-- java.lang.String getParentLocationId() 

    public void setParentLocationId(final java.lang.String parentLocationId) {
        this._parentLocationId = parentLocationId;
    } //-- void setParentLocationId(java.lang.String) 

    public java.lang.String getShortName() {
        return this._shortName;
    } //-- java.lang.String getShortName() 

    public void setShortName(final java.lang.String shortName) {
        this._shortName = shortName;
    } //-- void setShortName(java.lang.String) 

    public java.lang.String getToolTip() {
        return this._toolTip;
    } //-- java.lang.String getToolTip() 

    public void setToolTip(final java.lang.String toolTip) {
        this._toolTip = toolTip;
    } //-- void setToolTip(java.lang.String) 

    public void deleteX() {
        this._has_x = false;
    } //-- void deleteX() 

    public double getX() {
        return this._x;
    } //-- double getX() 

    /**
     * Method hasX.
     * 
     * @return true if at least one X has been added
     */
    public boolean hasX() {
        return this._has_x;
    } //-- boolean hasX() 

    public void setX(final double x) {
        this._x = x;
        this._has_x = true;
    } //-- void setX(double) 

    public void deleteY() {
        this._has_y = false;
    } //-- void deleteY() 

    public double getY() {
        return this._y;
    } //-- double getY() 

    /**
     * Method hasY.
     * 
     * @return true if at least one Y has been added
     */
    public boolean hasY() {
        return this._has_y;
    } //-- boolean hasY() 

    public void setY(final double y) {
        this._y = y;
        this._has_y = true;
    } //-- void setY(double) 

    public void deleteZ() {
        this._has_z = false;
    } //-- void deleteZ() 

    public double getZ() {
        return this._z;
    } //-- double getZ() 

    /**
     * Method hasZ.
     * 
     * @return true if at least one Z has been added
     */
    public boolean hasZ() {
        return this._has_z;
    } //-- boolean hasZ() 

    public void setZ(final double z) {
        this._z = z;
        this._has_z = true;
    } //-- void setZ(double) 

}
