package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class GridDisplayComplexTypeChoice.
 */
public class GridDisplayComplexTypeChoice implements java.io.Serializable {

    // Field of choice.
    private GridDisplayComplexTypeChoiceItem gridDisplayComplexTypeChoiceItem;

    //----------------/
    //- Constructors -/
    //----------------/
    public GridDisplayComplexTypeChoice() {
        // Holds at most one choice item. The getter returns null until an item is set, and nothing
        // here creates one on demand.
        super();
    } //-> GridDisplayComplexTypeChoice()

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getGridDisplayComplexTypeChoiceItem.
     *
     * @return gridDisplayComplexTypeChoiceItem
     */
    public GridDisplayComplexTypeChoiceItem getGridDisplayComplexTypeChoiceItem() {
        // Returns the stored reference itself, so changes made to the returned item are seen
        // through this wrapper.
        return this.gridDisplayComplexTypeChoiceItem;
    } //-> GridDisplayComplexTypeChoiceItem getGridDisplayComplexTypeChoiceItem()

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // Only ValidationException is turned into false. Any other runtime exception thrown
            // during validation still reaches the caller.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-> boolean isValid()

    /**
     * Method marshal.
     *
     * @param out
     */
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {

        // Castor finds the class descriptor for this type and writes it as XML. The declared
        // ValidationException comes from the checks the marshaller runs before writing.
        Marshaller.marshal(this, out);
    } //-> void marshal(java.io.Writer)

    /**
     * Method marshal.
     *
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {

        Marshaller.marshal(this, handler);
    } //-> void marshal(org.xml.sax.ContentHandler)

    /**
     * Sets the value of field 'gridDisplayComplexTypeChoiceItem'.
     *
     * @param gridDisplayComplexTypeChoiceItem
     *         the value of field
     *         'gridDisplayComplexTypeChoiceItem'.
     */
    public void setGridDisplayComplexTypeChoiceItem(final GridDisplayComplexTypeChoiceItem gridDisplayComplexTypeChoiceItem) {
        this.gridDisplayComplexTypeChoiceItem = gridDisplayComplexTypeChoiceItem;
    } //-> void setGridDisplayComplexTypeChoiceItem(GridDisplayComplexTypeChoiceItem)

    /**
     * Method unmarshalGridDisplayComplexTypeChoice.
     *
     * @param reader
     * @return the unmarshaled GridDisplayComplexTypeChoice
     */
    public static GridDisplayComplexTypeChoice unmarshalGridDisplayComplexTypeChoice(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Unmarshaller returns Object. The cast holds because this class is passed in as the
        // target type.
        return (GridDisplayComplexTypeChoice) Unmarshaller.unmarshal(GridDisplayComplexTypeChoice.class, reader);
    } //-> GridDisplayComplexTypeChoice unmarshalGridDisplayComplexTypeChoice(java.io.Reader)

    /**
     * Method validate.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call. It checks the object against its class descriptor,
        // including the choice rules of the held item.
        final Validator validator = new Validator();
        validator.validate(this);
    } //-> void validate()

}
