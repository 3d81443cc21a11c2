/*
 * Holds the descriptive statistical function groups setting: a displayed-columns enumeration value
 * and one nested group object that carries the list of function groups. Both fields are plain
 * references, set and read through the accessors, and nothing is copied. Conversion to and from
 * XML goes through Castor's static Marshaller and Unmarshaller. validate and isValid check the
 * object against the rules of its class descriptor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

@SuppressWarnings({"unchecked", "ALL"})
public class DescriptiveStatisticalFunctionGroupsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.DescriptiveStatisticalFunctionColumnsEnumStringType _displayedcolumns;
    // Wrapper object holding the function group list; it stays null until it is set or
    // unmarshalled.
    private nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupsGroup _descriptiveStatisticalFunctionGroupsGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public DescriptiveStatisticalFunctionGroupsComplexType() {
        // Both fields start null.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field
     * 'descriptiveStatisticalFunctionGroupsGroup'.
     *
     * @return the value of field
     * 'DescriptiveStatisticalFunctionGroupsGroup'.
     */
    public nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupsGroup getDescriptiveStatisticalFunctionGroupsGroup() {
        return this._descriptiveStatisticalFunctionGroupsGroup;
    }

    /**
     * Returns the value of field 'displayedcolumns'.
     *
     * @return the value of field 'Displayedcolumns'.
     */
    public nl.ixvodex.fews.castor.types.DescriptiveStatisticalFunctionColumnsEnumStringType getDisplayedcolumns() {
        // Null until set or unmarshalled.
        return this._displayedcolumns;
    }

    /**
     * Method isValid
     */
    public boolean isValid() {
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            // Only ValidationException becomes false; any other exception thrown during validation
            // propagates to the caller.
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     *
     * @param out
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor looks up the class descriptor for this type and writes the object as XML to the
        // writer. A ValidationException may be thrown instead of output.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     *
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Same as the writer form, but emits SAX events to the handler instead of text.
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field
     * 'descriptiveStatisticalFunctionGroupsGroup'.
     *
     * @param descriptiveStatisticalFunctionGroupsGroup the value of
     * field
     * 'descriptiveStatisticalFunctionGroupsGroup'.
     */
    public void setDescriptiveStatisticalFunctionGroupsGroup(final nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupsGroup descriptiveStatisticalFunctionGroupsGroup) {
        // Stores the reference as given, so later changes to that object show through this getter.
        this._descriptiveStatisticalFunctionGroupsGroup = descriptiveStatisticalFunctionGroupsGroup;
    }

    /**
     * Sets the value of field 'displayedcolumns'.
     *
     * @param displayedcolumns the value of field 'displayedcolumns'
     */
    public void setDisplayedcolumns(final nl.ixvodex.fews.castor.types.DescriptiveStatisticalFunctionColumnsEnumStringType displayedcolumns) {
        // Stores the enumeration value as given; null clears it.
        this._displayedcolumns = displayedcolumns;
    }

    /**
     * Method unmarshalDescriptiveStatisticalFunctionGroupsComplexType
     *
     * @param reader
     */
    public static nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupsComplexType unmarshalDescriptiveStatisticalFunctionGroupsComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Reads a complete XML document from the reader and casts Castor's Object result to this
        // type.
        return (nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupsComplexType.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created per call, so no validation state carries over between calls.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
