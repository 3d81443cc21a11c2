package nl.ixvodex.fews.castor;

/**
 * Class ProfileTimeSeriesComplexType.
 */
public class ProfileTimeSeriesComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _inputProfile;


      //----------------/
     //- Constructors -/
    //----------------/

    public ProfileTimeSeriesComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ProfileTimeSeriesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'inputProfile'.
     * 
     * @return the value of field 'InputProfile'.
     */
    public java.lang.String getInputProfile(
    ) {
        return this._inputProfile;
    }

}
