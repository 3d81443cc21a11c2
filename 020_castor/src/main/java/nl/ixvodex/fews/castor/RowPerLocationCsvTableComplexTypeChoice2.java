package nl.ixvodex.fews.castor;

/**
 * Class RowPerLocationCsvTableComplexTypeChoice2.
 */
public class RowPerLocationCsvTableComplexTypeChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RowPerLocationCsvTableComplexTypeChoice2Item _rowPerLocationCsvTableComplexTypeChoice2Item;


      //----------------/
     //- Constructors -/
    //----------------/

    public RowPerLocationCsvTableComplexTypeChoice2() {
        super();
    } //-- nl.ixvodex.fews.castor.RowPerLocationCsvTableComplexTypeChoice2()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'rowPerLocationCsvTableComplexTypeChoice2Item'.
     * 
     * @return the value of field 'RowPerLocationCsvTableComplexTypeChoice2Item'.
     */
    public nl.ixvodex.fews.castor.RowPerLocationCsvTableComplexTypeChoice2Item getRowPerLocationCsvTableComplexTypeChoice2Item(
    ) {
        return this._rowPerLocationCsvTableComplexTypeChoice2Item;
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
     * Sets the value of field 'rowPerLocationCsvTableComplexTypeChoice2Item'.
     * 
     * @param rowPerLocationCsvTableComplexTypeChoice2Item the value of field 'rowPerLocationCsvTableComplexTypeChoice2Item'.
     */
    public void setRowPerLocationCsvTableComplexTypeChoice2Item(
            final nl.ixvodex.fews.castor.RowPerLocationCsvTableComplexTypeChoice2Item rowPerLocationCsvTableComplexTypeChoice2Item) {
        this._rowPerLocationCsvTableComplexTypeChoice2Item = rowPerLocationCsvTableComplexTypeChoice2Item;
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
