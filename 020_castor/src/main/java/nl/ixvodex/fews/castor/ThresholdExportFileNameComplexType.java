package nl.ixvodex.fews.castor;

/**
 * Class ThresholdExportFileNameComplexType.
 */
public class ThresholdExportFileNameComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.NameStringType _name;

    private nl.ixvodex.fews.castor.AdditionComplexType _prefix;

    private nl.ixvodex.fews.castor.AdditionComplexType _suffix;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdExportFileNameComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ThresholdExportFileNameComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public nl.ixvodex.fews.castor.NameStringType getName(
    ) {
        return this._name;
    }

    /**
     * Returns the value of field 'prefix'.
     * 
     * @return the value of field 'Prefix'.
     */
    public nl.ixvodex.fews.castor.AdditionComplexType getPrefix(
    ) {
        return this._prefix;
    }

    /**
     * Returns the value of field 'suffix'.
     * 
     * @return the value of field 'Suffix'.
     */
    public nl.ixvodex.fews.castor.AdditionComplexType getSuffix(
    ) {
        return this._suffix;
    }

}
