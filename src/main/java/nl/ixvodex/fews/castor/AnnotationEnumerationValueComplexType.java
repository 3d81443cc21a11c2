package nl.ixvodex.fews.castor;

/**
 * Class AnnotationEnumerationValueComplexType.
 */
public class AnnotationEnumerationValueComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _code;

    private java.lang.String _label;

    private java.lang.String _description;

    private java.lang.String _constraintEnumerationId;

    private java.lang.String _constraintEnumerationCode;


      //----------------/
     //- Constructors -/
    //----------------/

    public AnnotationEnumerationValueComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AnnotationEnumerationValueComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'code'.
     * 
     * @return the value of field 'Code'.
     */
    public java.lang.String getCode(
    ) {
        return this._code;
    }

    /**
     * Returns the value of field 'constraintEnumerationCode'.
     * 
     * @return the value of field 'ConstraintEnumerationCode'.
     */
    public java.lang.String getConstraintEnumerationCode(
    ) {
        return this._constraintEnumerationCode;
    }

    /**
     * Returns the value of field 'constraintEnumerationId'.
     * 
     * @return the value of field 'ConstraintEnumerationId'.
     */
    public java.lang.String getConstraintEnumerationId(
    ) {
        return this._constraintEnumerationId;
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
