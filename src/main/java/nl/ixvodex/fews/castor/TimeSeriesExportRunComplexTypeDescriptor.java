/*
 * Describes to Castor the XML form of a time series export run as an ordered sequence of elements.
 * The elements are general, properties, metadata, two repeating attribute lists, an optional
 * boolean flag and a nested choice group. Each block creates an XMLFieldDescriptorImpl and gives
 * it a handler built from accessor references on TimeSeriesExportRunComplexType. It then sets
 * namespace and cardinality, registers the descriptor and attaches a FieldValidator. Registration
 * order is the order of the sequence. The last field embeds a
 * TimeSeriesExportRunComplexTypeChoiceDescriptor, so the choice elements are described by that
 * class.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;

public class TimeSeriesExportRunComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix, nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    public TimeSeriesExportRunComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        // Unlike the choice descriptor, this class has its own element name.
        xmlName = "TimeSeriesExportRunComplexType";
        // A sequence compositor means the fields below keep the order in which they are added.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc = null;
        FieldValidator fieldValidator = null;

        // general is the only field here marked required, and only its validator sets a minimum of
        // one occurrence; validation fails if it is missing.
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexType.class, "_general", "general", NodeType.Element);
        // Takes a getter, a setter and a constructor reference, which supplies a new
        // TimeSeriesExportGeneralComplexType when one is needed.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(
                TimeSeriesExportRunComplexType::getGeneral,
                TimeSeriesExportRunComplexType::setGeneral,
                TimeSeriesExportGeneralComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        // properties has no setRequired call and no minimum, so its validator uses FieldValidator
        // defaults.
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PropertiesComplexType.class, "_properties", "properties", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(
                TimeSeriesExportRunComplexType::getProperties,
                TimeSeriesExportRunComplexType::setProperties,
                PropertiesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);

        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesExportMetadataComplexType.class, "_metadata", "metadata", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(
                TimeSeriesExportRunComplexType::getMetadata,
                TimeSeriesExportRunComplexType::setMetadata,
                TimeSeriesExportMetadataComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);

        // This repeating list and the one after it both allow zero occurrences and set no upper
        // limit.
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportAttributeType.class, "_exportAttributeList", "exportAttribute", NodeType.Element);
        desc.setHandler(new XmlListFieldHandler<TimeSeriesExportRunComplexType, nl.ixvodex.fews.castor.ExportAttributeType>(
                TimeSeriesExportRunComplexType::getExportAttribute,
                TimeSeriesExportRunComplexType::addExportAttribute,
                ExportAttributeType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        desc = new XMLFieldDescriptorImpl(ExportLocationAttributeAsNetCDFVariableComplexType.class, "_exportLocationAttributeAsNetCDFVariableList", "exportLocationAttributeAsNetCDFVariable", NodeType.Element);
        desc.setHandler(new XmlListFieldHandler<TimeSeriesExportRunComplexType, ExportLocationAttributeAsNetCDFVariableComplexType>(
                TimeSeriesExportRunComplexType::getExportLocationAttributeAsNetCDFVariable,
                TimeSeriesExportRunComplexType::addExportLocationAttributeAsNetCDFVariable,
                ExportLocationAttributeAsNetCDFVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        // The field type is the primitive boolean, which cannot be null to show absence.
        desc = new XMLFieldDescriptorImpl(boolean.class, "_exportArchiveMetadata", "exportArchiveMetadata", NodeType.Element);
        // This handler is given four accessors, including has and delete methods, in place of a
        // plain getter and setter pair.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(
                TimeSeriesExportRunComplexType::getExportArchiveMetadata,
                TimeSeriesExportRunComplexType::hasExportArchiveMetadata,
                TimeSeriesExportRunComplexType::setExportArchiveMetadata,
                TimeSeriesExportRunComplexType::deleteExportArchiveMetadata));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        {//local scope
            // BooleanValidator checks the value given for exportArchiveMetadata.
            fieldValidator.setValidator(new BooleanValidator());
        }
        desc.setValidator(fieldValidator);

        // Holds the choice group object. Its XML name is not meant to appear as an element,
        // because the field is marked as a container below.
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesExportRunComplexTypeChoice.class, "_timeSeriesExportRunComplexTypeChoice", "-error-if-this-is-used-", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(
                TimeSeriesExportRunComplexType::getTimeSeriesExportRunComplexTypeChoice,
                TimeSeriesExportRunComplexType::setTimeSeriesExportRunComplexTypeChoice,
                TimeSeriesExportRunComplexTypeChoice::new));
        // As a container, the choice object's own fields are read and written directly inside this
        // element, with no wrapper element around them.
        desc.setContainer(true);
        // Each construction of this descriptor also builds a fresh choice descriptor, which
        // supplies the fields of the group.
        desc.setClassDescriptor(new TimeSeriesExportRunComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
    }

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returns this descriptor, so validation of the run type goes through the field validators
     * registered in the constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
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
        // identity is never assigned, so this returns null.
        return identity;
    }
}
