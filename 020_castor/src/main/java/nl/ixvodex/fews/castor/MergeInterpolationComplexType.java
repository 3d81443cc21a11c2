package nl.ixvodex.fews.castor;

/**
 * Class MergeInterpolationComplexType.
 */
public class MergeInterpolationComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _mergeInterpolationComplexTypeChoice;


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
    public java.lang.String getMergeInterpolationComplexTypeChoice(
    ) {
        return this._mergeInterpolationComplexTypeChoice;
    }

}
