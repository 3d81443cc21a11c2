package nl.ixvodex.fews.castor;

/**
 * Class DeprecatedZoomExtentsComplexType.
 */
public class DeprecatedZoomExtentsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _zoomExtentList;


      //----------------/
     //- Constructors -/
    //----------------/

    public DeprecatedZoomExtentsComplexType() {
        super();
        this._zoomExtentList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.DeprecatedZoomExtentsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addZoomExtent.
     * 
     * @param vZoomExtent
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addZoomExtent(
            final nl.ixvodex.fews.castor.DeprecatedZoomExtentComplexType vZoomExtent)
    throws java.lang.IndexOutOfBoundsException {
        this._zoomExtentList.add(vZoomExtent);
    }

    /**
     * Method getZoomExtent.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.DeprecatedZoomExtentComplexType[] getZoomExtent(
    ) {
        nl.ixvodex.fews.castor.DeprecatedZoomExtentComplexType[] array = new nl.ixvodex.fews.castor.DeprecatedZoomExtentComplexType[0];
        return (nl.ixvodex.fews.castor.DeprecatedZoomExtentComplexType[]) this._zoomExtentList.toArray(array);
    }

}
