package nl.ixvodex.fews.castor;

/**
 * Class ThresholdExportFileNameComplexType.
 */
public class ThresholdExportFileNameComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _name;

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
    public java.lang.String getName(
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

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'prefix'.
     * 
     * @param prefix the value of field 'prefix'.
     */
    public void setPrefix(
            final nl.ixvodex.fews.castor.AdditionComplexType prefix) {
        this._prefix = prefix;
    }

    /**
     * Sets the value of field 'suffix'.
     * 
     * @param suffix the value of field 'suffix'.
     */
    public void setSuffix(
            final nl.ixvodex.fews.castor.AdditionComplexType suffix) {
        this._suffix = suffix;
    }

}
