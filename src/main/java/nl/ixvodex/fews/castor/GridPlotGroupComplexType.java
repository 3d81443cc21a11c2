package nl.ixvodex.fews.castor;

/**
 * Class GridPlotGroupComplexType.
 */
public class GridPlotGroupComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _name;

    private java.lang.String _id;

    private java.lang.String _description;

    private boolean _highlight;

    /**
     * keeps track of state for field: _highlight
     */
    private boolean _hasHighlight;

    private java.util.ArrayList _gridPlotGroupComplexTypeChoiceList;

    private java.lang.String _viewPermission;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridPlotGroupComplexType() {
        super();
        this._gridPlotGroupComplexTypeChoiceList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.GridPlotGroupComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addGridPlotGroupComplexTypeChoice.
     * 
     * @param vGridPlotGroupComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addGridPlotGroupComplexTypeChoice(
            final nl.ixvodex.fews.castor.GridPlotGroupComplexTypeChoice vGridPlotGroupComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException {
        this._gridPlotGroupComplexTypeChoiceList.add(vGridPlotGroupComplexTypeChoice);
    }

    /**
     */
    public void deleteHighlight(
    ) {
        this._hasHighlight= false;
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
     * Method getGridPlotGroupComplexTypeChoice.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.GridPlotGroupComplexTypeChoice at the given index
     */
    public nl.ixvodex.fews.castor.GridPlotGroupComplexTypeChoice getGridPlotGroupComplexTypeChoice(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._gridPlotGroupComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException("getGridPlotGroupComplexTypeChoice: Index value '" + index + "' not in range [0.." + (this._gridPlotGroupComplexTypeChoiceList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.GridPlotGroupComplexTypeChoice) _gridPlotGroupComplexTypeChoiceList.get(index);
    }

    /**
     * Method getGridPlotGroupComplexTypeChoice.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.GridPlotGroupComplexTypeChoice[] getGridPlotGroupComplexTypeChoice(
    ) {
        nl.ixvodex.fews.castor.GridPlotGroupComplexTypeChoice[] array = new nl.ixvodex.fews.castor.GridPlotGroupComplexTypeChoice[0];
        return (nl.ixvodex.fews.castor.GridPlotGroupComplexTypeChoice[]) this._gridPlotGroupComplexTypeChoiceList.toArray(array);
    }

    /**
     * Method getGridPlotGroupComplexTypeChoiceCount.
     * 
     * @return the size of this collection
     */
    public int getGridPlotGroupComplexTypeChoiceCount(
    ) {
        return this._gridPlotGroupComplexTypeChoiceList.size();
    }

    /**
     * Returns the value of field 'highlight'.
     * 
     * @return the value of field 'Highlight'.
     */
    public boolean getHighlight(
    ) {
        return this._highlight;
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
     * Returns the value of field 'viewPermission'.
     * 
     * @return the value of field 'ViewPermission'.
     */
    public java.lang.String getViewPermission(
    ) {
        return this._viewPermission;
    }

    /**
     * Method hasHighlight.
     * 
     * @return true if at least one Highlight has been added
     */
    public boolean hasHighlight(
    ) {
        return this._hasHighlight;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'highlight'.
     * 
     * @param highlight the value of field 'highlight'.
     */
    public void setHighlight(
            final boolean highlight) {
        this._highlight = highlight;
        this._hasHighlight = true;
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
     * Sets the value of field 'viewPermission'.
     * 
     * @param viewPermission the value of field 'viewPermission'.
     */
    public void setViewPermission(
            final java.lang.String viewPermission) {
        this._viewPermission = viewPermission;
    }

}
