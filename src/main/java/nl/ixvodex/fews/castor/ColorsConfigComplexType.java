package nl.ixvodex.fews.castor;

/**
 * Class ColorsConfigComplexType.
 */
public class ColorsConfigComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _colorList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ColorsConfigComplexType() {
        super();
        this._colorList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ColorsConfigComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addColor.
     * 
     * @param vColor
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addColor(
            final java.lang.String vColor)
    throws java.lang.IndexOutOfBoundsException {
        this._colorList.add(vColor);
    }

    /**
     * Method getColor.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getColor(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._colorList.toArray(array);
    }

}
