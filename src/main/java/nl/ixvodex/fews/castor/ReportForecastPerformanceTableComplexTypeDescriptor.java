package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class ReportForecastPerformanceTableComplexTypeDescriptor extends XMLClassDescriptorImpl {

    /**
     * Never assigned, so getNameSpacePrefix returns null.
     */
    private String nsPrefix;

    /**
     * Namespace reported for the type itself; the two element descriptors set this same URI on
     * themselves.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";

    private String xmlName = "ReportForecastPerformanceTableComplexType";

    /**
     * Never assigned, so getIdentity returns null and no member acts as an identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public ReportForecastPerformanceTableComplexTypeDescriptor() {
        super();
        // Sequence compositor: element descriptors are expected in the order they are added below,
        // so moving the addFieldDescriptor calls for the choice group or the two variable ids
        // changes the expected element order.
        setCompositorAsSequence();
        org.exolab.castor.xml.XMLFieldDescriptor addedDescriptor = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        org.exolab.castor.xml.TypeValidator typeValidator;
        XMLFieldDescriptorImpl descriptor;

        descriptor = new XMLFieldDescriptorImpl(String.class, "_id",
                "id", NodeType.Attribute);
        // The value is an immutable String, so Castor stores a new value through setId instead of
        // changing an existing one.
        descriptor.setImmutable(true);
        descriptor.setHandler(new XmlFieldGetterSetter(
                ReportForecastPerformanceTableComplexType::getId, ReportForecastPerformanceTableComplexType::setId));
        // Required together with the minOccurs of 1 below means validation fails when the id
        // attribute is absent.
        descriptor.setRequired(true);
        // The descriptor is registered before it gets its validator; this still works because the
        // registered object is the same one that receives setValidator below.
        addFieldDescriptor(descriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            org.exolab.castor.xml.validators.StringValidator typeValidator2;
            typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
            // With bounds of 1 to 64, an empty id fails, "A" passes and a 65-character id fails.
            typeValidator2.setMinLength(1);
            typeValidator2.setMaxLength(64);
            // Whitespace is preserved, so surrounding spaces are kept and counted: " A " has
            // length 3.
            typeValidator2.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator2);
        }
        descriptor.setValidator(fieldValidator);

        // formatId follows the same attribute, required and 1-to-64 length rules as id.
        descriptor = new XMLFieldDescriptorImpl(String.class, "_formatId",
                "formatId", NodeType.Attribute);
        descriptor.setImmutable(true);
        descriptor.setHandler(new XmlFieldGetterSetter(
                ReportForecastPerformanceTableComplexType::getFormatId, ReportForecastPerformanceTableComplexType::setFormatId));
        descriptor.setRequired(true);
        addFieldDescriptor(descriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            org.exolab.castor.xml.validators.StringValidator typeValidator2;
            typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator2.setMinLength(1);
            typeValidator2.setMaxLength(64);
            typeValidator2.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator2);
        }
        descriptor.setValidator(fieldValidator);
       
        // The choice group is a member object rather than an element of its own, so its XML name
        // is a placeholder.
        descriptor = new XMLFieldDescriptorImpl(
                ReportForecastPerformanceTableComplexTypeChoice.class,
                "_reportForecastPerformanceTableComplexTypeChoice",
                "-error-if-this-is-used-", NodeType.Element);
        // When unmarshalling needs a choice object, the handler creates one through the
        // constructor reference and stores it with the setter.
        descriptor.setHandler(new XmlFieldGetterSetterNewInstance(
                ReportForecastPerformanceTableComplexType::getReportForecastPerformanceTableComplexTypeChoice,
                ReportForecastPerformanceTableComplexType::setReportForecastPerformanceTableComplexTypeChoice,
                ReportForecastPerformanceTableComplexTypeChoice::new));
        // Container flag: the members of the choice object are read and written directly as
        // children of this type's element.
        descriptor.setContainer(true);
        // Gives Castor the descriptor for the choice object's own members, including their choice
        // compositor.
        descriptor.setClassDescriptor(new ReportForecastPerformanceTableComplexTypeChoiceDescriptor());
        descriptor.setRequired(true);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);

        // With minOccurs 1, a missing choice object fails validation.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        descriptor.setValidator(fieldValidator);


        // Unlike the attributes, the element fields set an explicit namespace URI, so they are
        // matched as elements in the fews namespace.
        descriptor = new XMLFieldDescriptorImpl(String.class, "_forecastInputVariableId",
                "forecastInputVariableId", NodeType.Element);
        descriptor.setImmutable(true);
        descriptor.setHandler(new XmlFieldGetterSetter(
                ReportForecastPerformanceTableComplexType::getForecastInputVariableId, ReportForecastPerformanceTableComplexType::setForecastInputVariableId));
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor.setRequired(true);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            org.exolab.castor.xml.validators.StringValidator typeValidator2;
            typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator2.setMinLength(1);
            typeValidator2.setMaxLength(64);
            typeValidator2.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator2);
        }
        descriptor.setValidator(fieldValidator);

        // Follows forecastInputVariableId in the sequence, with the same required, single-valued,
        // 1-to-64 character rules.
        descriptor = new XMLFieldDescriptorImpl(String.class, "_observedInputVariableId",
                "observedInputVariableId", NodeType.Element);
        descriptor.setImmutable(true);
        descriptor.setHandler(new XmlFieldGetterSetter(
                ReportForecastPerformanceTableComplexType::getObservedInputVariableId, ReportForecastPerformanceTableComplexType::setObservedInputVariableId));
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor.setRequired(true);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            org.exolab.castor.xml.validators.StringValidator typeValidator2;
            typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator2.setMinLength(1);
            typeValidator2.setMaxLength(64);
            typeValidator2.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator2);
        }
        descriptor.setValidator(fieldValidator);

    }

    /**
     * Returns null, so no access mode is set on this descriptor.
     */
    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * Returns null because this type is not described as extending another mapped type.
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * The class whose getters and setters the handlers above call.
     */
    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.ReportForecastPerformanceTableComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor is its own type validator, so validating an instance runs the field
     * validators registered in the constructor.
     */
    @Override
    public TypeValidator getValidator() {
        return this;
    }

    /**
     * Returns the fixed type name held in xmlName.
     */
    @Override
    public String getXMLName() {
        return xmlName;
    }

}//-- nl.ixvodex.fews.castor.ReportForecastPerformanceTableComplexTypeDescriptor
