package nl.ixvodex.fews.castor;

/**
 * Class SelectionMinimumComplexType.
 */
public class SelectionMinimumComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _selectNumberOfLowestMin;

    /**
     * keeps track of state for field: _selectNumberOfLowestMin
     */
    private boolean _has_selectNumberOfLowestMin;


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectionMinimumComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SelectionMinimumComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteSelectNumberOfLowestMin(
    ) {
        this._has_selectNumberOfLowestMin= false;
    }

    /**
     * Returns the value of field 'selectNumberOfLowestMin'.
     * 
     * @return the value of field 'SelectNumberOfLowestMin'.
     */
    public int getSelectNumberOfLowestMin(
    ) {
        return this._selectNumberOfLowestMin;
    }

    /**
     * Method hasSelectNumberOfLowestMin.
     * 
     * @return true if at least one SelectNumberOfLowestMin has been added
     */
    public boolean hasSelectNumberOfLowestMin(
    ) {
        return this._has_selectNumberOfLowestMin;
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
     * Sets the value of field 'selectNumberOfLowestMin'.
     * 
     * @param selectNumberOfLowestMin the value of field 'selectNumberOfLowestMin'.
     */
    public void setSelectNumberOfLowestMin(
            final int selectNumberOfLowestMin) {
        this._selectNumberOfLowestMin = selectNumberOfLowestMin;
        this._has_selectNumberOfLowestMin = true;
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
