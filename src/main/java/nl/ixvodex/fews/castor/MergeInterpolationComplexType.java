package nl.ixvodex.fews.castor;

/**
 * Class MergeInterpolationComplexType.
 */
public class MergeInterpolationComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.MergeInterpolationComplexTypeChoice _mergeInterpolationComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public MergeInterpolationComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.MergeInterpolationComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'mergeInterpolationComplexTypeChoice'.
     * 
     * @return the value of field 'MergeInterpolationComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.MergeInterpolationComplexTypeChoice getMergeInterpolationComplexTypeChoice(
    ) {
        return this._mergeInterpolationComplexTypeChoice;
    }

    /**
     * Sets the value of field 'mergeInterpolationComplexTypeChoice'.
     * 
     * @param mergeInterpolationComplexTypeChoice the value of field 'mergeInterpolationComplexTypeChoice'.
     */
    public void setMergeInterpolationComplexTypeChoice(
            final nl.ixvodex.fews.castor.MergeInterpolationComplexTypeChoice mergeInterpolationComplexTypeChoice) {
        this._mergeInterpolationComplexTypeChoice = mergeInterpolationComplexTypeChoice;
    }

}
