package nl.ixvodex.fews.castor;

/**
 * Class QualifierColumnComplexType.
 */
public class QualifierColumnComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _defaultValue;

    private java.lang.String _name;

    private java.lang.String _prefix;


      //----------------/
     //- Constructors -/
    //----------------/

    public QualifierColumnComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.QualifierColumnComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'defaultValue'.
     * 
     * @return the value of field 'DefaultValue'.
     */
    public java.lang.String getDefaultValue(
    ) {
        return this._defaultValue;
    }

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
    public java.lang.String getPrefix(
    ) {
        return this._prefix;
    }

    /**
     * Sets the value of field 'defaultValue'.
     * 
     * @param defaultValue the value of field 'defaultValue'.
     */
    public void setDefaultValue(
            final java.lang.String defaultValue) {
        this._defaultValue = defaultValue;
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
            final java.lang.String prefix) {
        this._prefix = prefix;
    }

}
