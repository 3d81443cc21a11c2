/*
 * Maps TimeSeriesImportStartTimeShiftComplexType to and from XML for Castor as a sequence of three
 * parts: the location choice, a required parameterId string and a required relativePeriod element.
 * The choice has no element of its own; it is a container field whose class descriptor is a fresh
 * TimeSeriesImportStartTimeShiftComplexTypeChoiceDescriptor, so its locationSetId or locationId
 * element sits directly inside this type's content. Field descriptors are registered in the order
 * the sequence expects, so reordering the blocks in setFieldDescriptor0 changes the expected
 * element order.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class TimeSeriesImportStartTimeShiftComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * Schema type name returned by getXMLName.
     */
    private String xmlName = "TimeSeriesImportStartTimeShiftComplexType";

    /**
     * Never assigned, so getIdentity returns null.
     */
    private XMLFieldDescriptor identityField;

    @SuppressWarnings("unchecked")
	private void setFieldDescriptor0() {
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;
        // -- initialize element descriptors

        XMLFieldDescriptorImpl rawDescriptor = null;

        // The XML name is a placeholder. Because this field is marked as a container, its content
        // is matched through the choice descriptor's own element names.
        rawDescriptor = new XMLFieldDescriptorImpl(TimeSeriesImportStartTimeShiftComplexTypeChoice.class,
                "_timeSeriesImportStartTimeShiftComplexTypeChoice", "-error-if-this-is-used-", NodeType.Element);
        // The constructor reference gives the handler a way to create a new
        // TimeSeriesImportStartTimeShiftComplexTypeChoice object to hold the chosen location
        // element.
        handler = new XmlFieldGetterSetterNewInstance(
                TimeSeriesImportStartTimeShiftComplexType::getTimeSeriesImportStartTimeShiftComplexTypeChoice,
                TimeSeriesImportStartTimeShiftComplexType::setTimeSeriesImportStartTimeShiftComplexTypeChoice,
                TimeSeriesImportStartTimeShiftComplexTypeChoice::new);
        rawDescriptor.setHandler(handler);
        rawDescriptor.setContainer(true);
        // Each parent descriptor instance builds its own choice descriptor, which supplies the
        // locationSetId and locationId mappings.
        rawDescriptor.setClassDescriptor(new TimeSeriesImportStartTimeShiftComplexTypeChoiceDescriptor());
        rawDescriptor.setMultivalued(false);
        addFieldDescriptor(rawDescriptor);

        // The validator has no minimum count, so at this level the choice field is not required,
        // unlike the two fields that follow.
        fieldValidator = new FieldValidator();
        rawDescriptor.setValidator(fieldValidator);
        // parameterId is a required single string element bound to the parent type's accessors.
        rawDescriptor = new XMLFieldDescriptorImpl(String.class, "_parameterId", "parameterId", NodeType.Element);
        rawDescriptor.setImmutable(true);
        handler = new XmlFieldGetterSetter(
                TimeSeriesImportStartTimeShiftComplexType::getParameterId,
                TimeSeriesImportStartTimeShiftComplexType::setParameterId);
        rawDescriptor.setHandler(handler);
        rawDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        rawDescriptor.setRequired(true);
        rawDescriptor.setMultivalued(false);
        addFieldDescriptor(rawDescriptor);

        // The required flag together with minOccurs 1 makes a missing parameterId fail validation.
        // A present value must be 1 to 64 characters, with whitespace preserved.
        fieldValidator = new FieldValidator();
        { // -- local scope
            // min count validation
            fieldValidator.setMinOccurs(1);
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        rawDescriptor.setValidator(fieldValidator);
        // relativePeriod holds a complex object. It is not marked immutable, and its handler can
        // construct a new RelativePeriodComplexType.
        rawDescriptor = new XMLFieldDescriptorImpl(RelativePeriodComplexType.class, "_relativePeriod",
                "relativePeriod", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(
                TimeSeriesImportStartTimeShiftComplexType::getRelativePeriod,
                TimeSeriesImportStartTimeShiftComplexType::setRelativePeriod, RelativePeriodComplexType::new);
        rawDescriptor.setHandler(handler);
        rawDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        rawDescriptor.setRequired(true);
        rawDescriptor.setMultivalued(false);
        addFieldDescriptor(rawDescriptor);

        // Only the occurrence count is checked here. No string validator applies because the value
        // is an object.
        fieldValidator = new FieldValidator();
        { // -- local scope
            // min count validation
            fieldValidator.setMinOccurs(1);
        }
        rawDescriptor.setValidator(fieldValidator);

    }

    public TimeSeriesImportStartTimeShiftComplexTypeDescriptor() {
        super();
        // A sequence compositor, because choice, parameterId and relativePeriod appear in this
        // fixed order.
        setCompositorAsSequence();
        setFieldDescriptor0();
    }

    @Override
	public AccessMode getAccessMode() {
        return null;
    }

    @Override
	public ClassDescriptor getExtends() {
        return null;
    }

    @Override
	public FieldDescriptor getIdentity() {
        return identityField;
    }

    @Override
	public Class getJavaClass() {
        return nl.ixvodex.fews.castor.TimeSeriesImportStartTimeShiftComplexType.class;
    }

    @Override
	public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
	public String getNameSpaceURI() {
        return nsURI;
    }

    @Override
	public TypeValidator getValidator() {
        // The descriptor validates instances itself, combining the sequence rule with each field's
        // validator.
        return this;
    }

    @Override
	public String getXMLName() {
        return xmlName;
    }

}
