package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class ReportForecastStatisticsTableComplexTypeDescriptor extends XMLClassDescriptorImpl {

    /**
     * Never assigned, so getNameSpacePrefix returns null.
     */
    private String nsPrefix;

    private String nsURI = "http://www.ixvodex.nl/fews";

    private String xmlName = "ReportForecastStatisticsTableComplexType";

    /**
     * Never assigned, so getIdentity returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public ReportForecastStatisticsTableComplexTypeDescriptor() {
        super();
        // Sequence compositor: elements are expected in the order their descriptors are added, so
        // the choice group comes before the two variable ids.
        setCompositorAsSequence();
        org.exolab.castor.xml.XMLFieldDescriptor addedDescriptor = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        org.exolab.castor.xml.TypeValidator typeValidator;
        XMLFieldDescriptorImpl descriptor;

        descriptor = new XMLFieldDescriptorImpl(String.class, "_id",
                "id", NodeType.Attribute);
        // Immutable String value, so Castor stores a new value through setId instead of changing
        // one in place.
        descriptor.setImmutable(true);
        descriptor.setHandler(new XmlFieldGetterSetter(
                ReportForecastStatisticsTableComplexType::getId, ReportForecastStatisticsTableComplexType::setId));

        // Required plus minOccurs 1 below: validation fails when the id attribute is missing.
        descriptor.setRequired(true);

        // Registered before its validator is attached; the later setValidator still applies
        // because it targets this same object.
        addFieldDescriptor(descriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            org.exolab.castor.xml.validators.StringValidator typeValidator2;
            typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();

            // An empty id fails the minimum of 1 and a 65-character id fails the maximum of 64.
            typeValidator2.setMinLength(1);
            typeValidator2.setMaxLength(64);
            // Preserved whitespace counts toward the length, so " A " is 3 characters long.
            typeValidator2.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator2);
        }
        descriptor.setValidator(fieldValidator);

        // formatId uses the same required attribute and 1-to-64 length rules as id.
        descriptor = new XMLFieldDescriptorImpl(String.class, "_formatId",
                "formatId", NodeType.Attribute);
        descriptor.setImmutable(true);
        descriptor.setHandler(new XmlFieldGetterSetter(
                ReportForecastStatisticsTableComplexType::getFormatId, ReportForecastStatisticsTableComplexType::setFormatId));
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

        // The choice group is held as a member object; the XML name is only a placeholder because
        // the descriptor is flagged as a container below.
        descriptor = new XMLFieldDescriptorImpl(ReportForecastStatisticsTableComplexTypeChoice.class,
                "_reportForecastStatisticsTableComplexTypeChoice",
                "-error-if-this-is-used-", NodeType.Element);
        // When unmarshalling needs a choice object, the handler builds a new one with its
        // constructor and stores it through the setter.
        descriptor.setHandler(new XmlFieldGetterSetterNewInstance(
                ReportForecastStatisticsTableComplexType::getReportForecastStatisticsTableComplexTypeChoice,
                ReportForecastStatisticsTableComplexType::setReportForecastStatisticsTableComplexTypeChoice,
                ReportForecastStatisticsTableComplexTypeChoice::new));
        // As a container, the choice object's members numberOfRecentForecasts or searchPeriod are
        // read and written directly inside this type's element.
        descriptor.setContainer(true);
        // Supplies the choice descriptor, whose choice compositor and count minimum of 1 govern
        // the group's content.
        descriptor.setClassDescriptor(new ReportForecastStatisticsTableComplexTypeChoiceDescriptor());
        descriptor.setRequired(true);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);

        // With minOccurs 1, a null choice object fails validation.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        descriptor.setValidator(fieldValidator);


        // First plain element after the choice group, required and single-valued.
        descriptor = new XMLFieldDescriptorImpl(String.class, "_forecastInputVariableId",
                "forecastInputVariableId", NodeType.Element);
        descriptor.setImmutable(true);
        descriptor.setHandler(new XmlFieldGetterSetter(
                ReportForecastStatisticsTableComplexType::getForecastInputVariableId, ReportForecastStatisticsTableComplexType::setForecastInputVariableId));
        // Element fields set the fews namespace URI explicitly, unlike the two attributes.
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

        // Last element in the sequence, with the same rules as forecastInputVariableId.
        descriptor = new XMLFieldDescriptorImpl(String.class, "_observedInputVariableId",
                "observedInputVariableId", NodeType.Element);
        descriptor.setImmutable(true);
        descriptor.setHandler(new XmlFieldGetterSetter(
                ReportForecastStatisticsTableComplexType::getObservedInputVariableId, ReportForecastStatisticsTableComplexType::setObservedInputVariableId));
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
    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * Returns null because no base type descriptor is declared.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * The class whose accessors the handlers above call.
     */
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.ReportForecastStatisticsTableComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor validates instances itself, using the field validators registered in the
     * constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    /**
     * Returns the fixed type name held in xmlName.
     */
    public String getXMLName() {
        return xmlName;
    }
}
