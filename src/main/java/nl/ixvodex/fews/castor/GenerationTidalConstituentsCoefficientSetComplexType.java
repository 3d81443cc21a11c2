package nl.ixvodex.fews.castor;

/**
 * Class GenerationTidalConstituentsCoefficientSetComplexType.
 */
public class GenerationTidalConstituentsCoefficientSetComplexType extends CoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _constituentList;


      //----------------/
     //- Constructors -/
    //----------------/

    public GenerationTidalConstituentsCoefficientSetComplexType() {
        super();
        this._constituentList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.GenerationTidalConstituentsCoefficientSetComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getConstituent.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.TidalConstituentComplexType at the given index
     */
    public nl.ixvodex.fews.castor.TidalConstituentComplexType getConstituent(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._constituentList.size()) {
            throw new IndexOutOfBoundsException("getConstituent: Index value '" + index + "' not in range [0.." + (this._constituentList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.TidalConstituentComplexType) _constituentList.get(index);
    }

    /**
     * Method getConstituentCount.
     * 
     * @return the size of this collection
     */
    public int getConstituentCount(
    ) {
        return this._constituentList.size();
    }

}
