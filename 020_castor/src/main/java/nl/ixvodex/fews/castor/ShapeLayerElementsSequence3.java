package nl.ixvodex.fews.castor;

/**
 * Class ShapeLayerElementsSequence3.
 */
public class ShapeLayerElementsSequence3 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ClassBreaksComplexType _classBreaks;

    private java.lang.String _classBreaksAttributeName;


      //----------------/
     //- Constructors -/
    //----------------/

    public ShapeLayerElementsSequence3() {
        super();
    } //-- nl.ixvodex.fews.castor.ShapeLayerElementsSequence3()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'classBreaks'.
     * 
     * @return the value of field 'ClassBreaks'.
     */
    public nl.ixvodex.fews.castor.ClassBreaksComplexType getClassBreaks(
    ) {
        return this._classBreaks;
    }

    /**
     * Returns the value of field 'classBreaksAttributeName'.
     * 
     * @return the value of field 'ClassBreaksAttributeName'.
     */
    public java.lang.String getClassBreaksAttributeName(
    ) {
        return this._classBreaksAttributeName;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Sets the value of field 'classBreaks'.
     * 
     * @param classBreaks the value of field 'classBreaks'.
     */
    public void setClassBreaks(
            final nl.ixvodex.fews.castor.ClassBreaksComplexType classBreaks) {
        this._classBreaks = classBreaks;
    }

    /**
     * Sets the value of field 'classBreaksAttributeName'.
     * 
     * @param classBreaksAttributeName the value of field 'classBreaksAttributeName'.
     */
    public void setClassBreaksAttributeName(
            final java.lang.String classBreaksAttributeName) {
        this._classBreaksAttributeName = classBreaksAttributeName;
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
