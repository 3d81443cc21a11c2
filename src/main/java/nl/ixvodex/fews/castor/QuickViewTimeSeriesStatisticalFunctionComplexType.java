package nl.ixvodex.fews.castor;

import java.io.Reader;
import java.io.Writer;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class QuickViewTimeSeriesStatisticalFunctionComplexType.
 * 
 */
public class QuickViewTimeSeriesStatisticalFunctionComplexType extends nl.ixvodex.fews.castor.TimeSeriesStatisticalFunctionComplexType implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    /**
     * Field _iconName.
     */
    private String _iconName;

    /**
     * Field _label.
     */
    private String _label;

    /**
     * Field _toolTip.
     */
    private String _toolTip;

    /**
     * Field _accelerator.
     */
    private String _accelerator;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public QuickViewTimeSeriesStatisticalFunctionComplexType() {
        // The base-class constructor sets up the inherited statistical-function fields.
        super();
    }

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Returns the value of field 'accelerator'.
     * 
     * @return the value of field 'Accelerator'.
     */
    public String getAccelerator() {
        // All four strings are null when their element is absent. The descriptor requires at least
        // one character when the element is present.
        return this._accelerator;
    }

    /**
     * Returns the value of field 'iconName'.
     * 
     * @return the value of field 'IconName'.
     */
    public String getIconName() {
        return this._iconName;
    }

    /**
     * Returns the value of field 'label'.
     * 
     * @return the value of field 'Label'.
     */
    @Override
	public String getLabel() {
        // This overrides the base accessor with this class's own _label. Callers holding a
        // base-class reference read this value, not the base field.
        return this._label;
    }

    /**
     * Returns the value of field 'toolTip'.
     * 
     * @return the value of field 'ToolTip'.
     */
    public String getToolTip() {
        return this._toolTip;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    @Override
	public boolean isValid() {
        // The ValidationException is dropped, so the reason for a false result is lost.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is null or if any
     * SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object is an
     * invalid instance according to the schema
     */
    @Override
	public void marshal(Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Marshals with the descriptor for this subclass, which writes the base fields and the
        // four added ones.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object is an
     * invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is null or if any
     * SAXException is thrown during marshaling
     */
    @Override
	public void marshal(ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'accelerator'.
     * 
     * @param accelerator the value of field 'accelerator'.
     */
    public void setAccelerator(String accelerator) {
        this._accelerator = accelerator;
    }

    /**
     * Sets the value of field 'iconName'.
     * 
     * @param iconName the value of field 'iconName'.
     */
    public void setIconName(String iconName) {
        this._iconName = iconName;
    }

    /**
     * Sets the value of field 'label'.
     * 
     * @param label the value of field 'label'.
     */
    @Override
	public void setLabel(String label) {
        // Setting the label here leaves the base class's own label storage untouched.
        this._label = label;
    }

    /**
     * Sets the value of field 'toolTip'.
     * 
     * @param toolTip the value of field 'toolTip'.
     */
    public void setToolTip(String toolTip) {
        this._toolTip = toolTip;
    }

    /**
     * Method unmarshalQuickViewTimeSeriesStatisticalFunctionComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is null or if any
     * SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object is an
     * invalid instance according to the schema
     * @return the unmarshaled
     * QuickViewTimeSeriesStatisticalFunctionComplexType
     */
    public static QuickViewTimeSeriesStatisticalFunctionComplexType unmarshalQuickViewTimeSeriesStatisticalFunctionComplexType(Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the class passed to the unmarshaller is this one.
        return (QuickViewTimeSeriesStatisticalFunctionComplexType) Unmarshaller.unmarshal(QuickViewTimeSeriesStatisticalFunctionComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this object is an
     * invalid instance according to the schema
     */
    @Override
	public void validate() throws org.exolab.castor.xml.ValidationException {
        // The Validator resolves the descriptor for the runtime class, which links to the base
        // descriptor.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
