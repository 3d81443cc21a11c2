package nl.ixvodex.fews.castor;

/**
 * Class GridFileZAreaLabelSequence.
 */
public class GridFileZAreaLabelSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _z;

    private java.lang.String _area;

    private java.lang.String _label;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridFileZAreaLabelSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.GridFileZAreaLabelSequence()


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
     * Returns the value of field 'label'.
     * 
     * @return the value of field 'Label'.
     */
    public java.lang.String getLabel(
    ) {
        return this._label;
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
