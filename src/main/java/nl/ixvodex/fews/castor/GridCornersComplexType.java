/*
 * Bean for grid corners. It holds a geodatum string and a GridCornersComplexTypeChoice holder for
 * the corner data. Both accessors read or write their field as given, with no validation or
 * copying, and either may stay null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class GridCornersComplexType.
 * 
 * Bound through GridCornersComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class GridCornersComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _geoDatum.
     */
    private java.lang.String _geoDatum;

    /**
     * Field _gridCornersComplexTypeChoice.
     */
    private GridCornersComplexTypeChoice _gridCornersComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridCornersComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getGeoDatum() {
        return this._geoDatum;
    }

    public GridCornersComplexTypeChoice getGridCornersComplexTypeChoice() {
        return this._gridCornersComplexTypeChoice;
    }

    /**
     * Any string, including null, is stored as it is; nothing here checks it against known datum
     * names.
     */
    public void setGeoDatum(final java.lang.String geoDatum) {
        this._geoDatum = geoDatum;
    }

    public void setGridCornersComplexTypeChoice(final GridCornersComplexTypeChoice gridCornersComplexTypeChoice) {
        this._gridCornersComplexTypeChoice = gridCornersComplexTypeChoice;
    }

}
