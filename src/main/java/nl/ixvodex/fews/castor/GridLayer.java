package nl.ixvodex.fews.castor;

/**
 * Class GridLayer.
 */
public class GridLayer implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _viewPermission;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridLayer() {
        super();
    } //-- nl.ixvodex.fews.castor.GridLayer()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Sets the value of field 'viewPermission'.
     * 
     * @param viewPermission the value of field 'viewPermission'.
     */
    public void setViewPermission(
            final java.lang.String viewPermission) {
        this._viewPermission = viewPermission;
    }

}
