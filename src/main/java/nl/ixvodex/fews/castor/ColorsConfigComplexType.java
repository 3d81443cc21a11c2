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
            final nl.ixvodex.fews.castor.CustomColorsComplexType vColor)
    throws java.lang.IndexOutOfBoundsException {
        this._colorList.add(vColor);
    }

    /**
     * Method getColor.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.CustomColorsComplexType[] getColor(
    ) {
        nl.ixvodex.fews.castor.CustomColorsComplexType[] array = new nl.ixvodex.fews.castor.CustomColorsComplexType[0];
        return (nl.ixvodex.fews.castor.CustomColorsComplexType[]) this._colorList.toArray(array);
    }

}
