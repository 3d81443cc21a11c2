package nl.ixvodex.fews.castor;

/**
 * Class ColoredBackgroundAreaComplexType.
 */
public class ColoredBackgroundAreaComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _label;

    private java.lang.String _color;

    private int _opaquenessPercentage;

    /**
     * keeps track of state for field: _opaquenessPercentage
     */
    private boolean _hasOpaquenessPercentage;

    private java.util.ArrayList _pointList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ColoredBackgroundAreaComplexType() {
        super();
        this._pointList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ColoredBackgroundAreaComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addPoint.
     * 
     * @param vPoint
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPoint(
            final nl.ixvodex.fews.castor.ReferencePointComplexType vPoint)
    throws java.lang.IndexOutOfBoundsException {
        this._pointList.add(vPoint);
    }

    /**
     */
    public void deleteOpaquenessPercentage(
    ) {
        this._hasOpaquenessPercentage= false;
    }

    /**
     * Returns the value of field 'color'.
     * 
     * @return the value of field 'Color'.
     */
    public java.lang.String getColor(
    ) {
        return this._color;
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
     * Returns the value of field 'opaquenessPercentage'.
     * 
     * @return the value of field 'OpaquenessPercentage'.
     */
    public int getOpaquenessPercentage(
    ) {
        return this._opaquenessPercentage;
    }

    /**
     * Method getPoint.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ReferencePointComplexType at the given index
     */
    public nl.ixvodex.fews.castor.ReferencePointComplexType getPoint(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._pointList.size()) {
            throw new IndexOutOfBoundsException("getPoint: Index value '" + index + "' not in range [0.." + (this._pointList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.ReferencePointComplexType) _pointList.get(index);
    }

    /**
     * Method getPoint.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ReferencePointComplexType[] getPoint(
    ) {
        nl.ixvodex.fews.castor.ReferencePointComplexType[] array = new nl.ixvodex.fews.castor.ReferencePointComplexType[0];
        return (nl.ixvodex.fews.castor.ReferencePointComplexType[]) this._pointList.toArray(array);
    }

    /**
     * Method getPointCount.
     * 
     * @return the size of this collection
     */
    public int getPointCount(
    ) {
        return this._pointList.size();
    }

    /**
     * Method hasOpaquenessPercentage.
     * 
     * @return true if at least one OpaquenessPercentage has been added
     */
    public boolean hasOpaquenessPercentage(
    ) {
        return this._hasOpaquenessPercentage;
    }

    /**
     * Sets the value of field 'color'.
     * 
     * @param color the value of field 'color'.
     */
    public void setColor(
            final java.lang.String color) {
        this._color = color;
    }

    /**
     * Sets the value of field 'label'.
     * 
     * @param label the value of field 'label'.
     */
    public void setLabel(
            final java.lang.String label) {
        this._label = label;
    }

    /**
     * Sets the value of field 'opaquenessPercentage'.
     * 
     * @param opaquenessPercentage the value of field 'opaquenessPercentage'.
     */
    public void setOpaquenessPercentage(
            final int opaquenessPercentage) {
        this._opaquenessPercentage = opaquenessPercentage;
        this._hasOpaquenessPercentage = true;
    }

}
