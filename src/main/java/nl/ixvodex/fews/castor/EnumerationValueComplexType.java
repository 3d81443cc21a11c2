package nl.ixvodex.fews.castor;

/**
 * Class EnumerationValueComplexType.
 */
public class EnumerationValueComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _description;

    private int _code;

    private java.lang.String _label;


      //----------------/
     //- Constructors -/
    //----------------/

    public EnumerationValueComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.EnumerationValueComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'code'.
     * 
     * @return the value of field 'Code'.
     */
    public int getCode(
    ) {
        return this._code;
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Returns the value of field 'label'.
     * 
     * @return the value of field 'Label'.
     */
    public java.lang.String getLabel(
    ) {
        return this._label;
    }

}
