package nl.ixvodex.fews.castor;

/**
 * Class ColorSchemesComplexType.
 */
public class ColorSchemesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _schemeList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ColorSchemesComplexType() {
        super();
        this._schemeList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ColorSchemesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addScheme.
     * 
     * @param vScheme
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addScheme(
            final nl.ixvodex.fews.castor.ColorSchemeComplexType vScheme)
    throws java.lang.IndexOutOfBoundsException {
        this._schemeList.add(vScheme);
    }

    /**
     * Method getScheme.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ColorSchemeComplexType[] getScheme(
    ) {
        nl.ixvodex.fews.castor.ColorSchemeComplexType[] array = new nl.ixvodex.fews.castor.ColorSchemeComplexType[0];
        return (nl.ixvodex.fews.castor.ColorSchemeComplexType[]) this._schemeList.toArray(array);
    }

}
