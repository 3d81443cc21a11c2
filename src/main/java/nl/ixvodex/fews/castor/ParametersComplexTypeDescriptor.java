/*
 * Describes to the Castor XML framework how a ParametersComplexType maps to XML in the namespace
 * set below, with a fixed version attribute followed by a sequence of child elements. The
 * constructor builds one field descriptor per field. Each descriptor gets a handler that links it
 * to the object's getters and setters, and a FieldValidator for cardinality and value rules. The
 * accessor methods then report the XML name, namespace and Java class that Castor reads when
 * marshalling, unmarshalling and validating.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class ParametersComplexTypeDescriptor extends XMLClassDescriptorImpl {

    /**
     * The constructor never assigns this, so getNameSpacePrefix returns null and Castor picks the
     * prefix.
     */
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    /**
     * Left unset, so getIdentity returns null and no field serves as an identity key.
     */
    private XMLFieldDescriptor identity;

    public ParametersComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ParametersComplexType";
        // The sequence compositor makes the order of the element addFieldDescriptor calls below
        // the order in which child elements are expected.
        setCompositorAsSequence();
        // These two locals are reused for each field, and each is replaced before it is attached
        // to the next descriptor.
        org.exolab.castor.xml.XMLFieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_version", "version",
                NodeType.Attribute);
        // The version attribute is marked immutable and read and written only through the handler
        // below.
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(ParametersComplexType::getVersion,
                ParametersComplexType::setVersion);
        desc.setHandler(handler);
        this.addFieldDescriptor(desc);

        //-- validation code for: _version
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            // Together with the length bounds of 1 to 64, the fixed value means only the exact
            // string 1.0 passes validation, with whitespace kept as it is.
            typeValidator.setFixed("1.0");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- initialize element descriptors

        //-- _persistentIdsCsvFilesGroup
        desc = new XMLFieldDescriptorImpl(PersistentIdsCsvFilesGroup.class,
                "_persistentIdsCsvFilesGroup", "-error-if-this-is-used-", NodeType.Element);
        // The third argument is a constructor reference, so the handler has a way to create a
        // fresh group instance when one is needed.
        handler = new XmlFieldGetterSetterNewInstance(ParametersComplexType::getPersistentIdsCsvFilesGroup,
                ParametersComplexType::setPersistentIdsCsvFilesGroup, PersistentIdsCsvFilesGroup::new);
        desc.setHandler(handler);
        // As a container, the group's own fields are mapped directly inside the parent element, so
        // the placeholder XML name given above is not emitted as a wrapper element.
        desc.setContainer(true);
        desc.setClassDescriptor(new PersistentIdsCsvFilesGroupDescriptor());
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);

        //-- validation code for: _persistentIdsCsvFilesGroup
        fieldValidator = new FieldValidator();
        // This validator sets no minimum occurrence, unlike the two sequences that follow, so this
        // group may be absent.
        desc.setValidator(fieldValidator);
        //-- _unitConversionSequence
        desc = new XMLFieldDescriptorImpl(UnitConversionSequence.class, "_unitConversionSequence", "-error-if-this-is-used-", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(ParametersComplexType::getUnitConversionSequence,
                ParametersComplexType::setUnitConversionSequence, UnitConversionSequence::new);
        desc.setHandler(handler);
        desc.setContainer(true);
        desc.setClassDescriptor(new UnitConversionSequenceDescriptor());
        // Required together with minOccurs 1, so validating a ParametersComplexType with no unit
        // conversion sequence fails.
        desc.setRequired(true);
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);

        //-- validation code for: _unitConversionSequence
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _specialParametersSequence
        desc = new XMLFieldDescriptorImpl(SpecialParametersSequence.class,
                "_specialParametersSequence", "-error-if-this-is-used-", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(ParametersComplexType::getSpecialParametersSequence,
                ParametersComplexType::setSpecialParametersSequence, SpecialParametersSequence::new);
        desc.setHandler(handler);
        desc.setContainer(true);
        desc.setClassDescriptor(new SpecialParametersSequenceDescriptor());
        // Required in the same way as the unit conversion sequence, and also mapped as a container
        // without its own wrapper element.
        desc.setRequired(true);
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);

        //-- validation code for: _specialParametersSequence
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _enumerations
        desc = new XMLFieldDescriptorImpl(TimeSeriesValueEnumerationsComplexType.class, "_enumerations", "enumerations", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(ParametersComplexType::getEnumerations,
                ParametersComplexType::setEnumerations, TimeSeriesValueEnumerationsComplexType::new);
        desc.setHandler(handler);
        // Real child elements get the namespace explicitly, while the containers above take their
        // elements from their own class descriptors.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);

        //-- validation code for: _enumerations
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        //-- _parametersCsvFileList
        desc = new XMLFieldDescriptorImpl(ParametersCsvFileComplexType.class, "_parametersCsvFileList", "parametersCsvFile", NodeType.Element);
        // The list handler reads through getParametersCsvFile and adds each unmarshalled item
        // through addParametersCsvFile, so repeated parametersCsvFile elements accumulate in
        // document order.
        handler = new XmlListFieldHandler<ParametersComplexType, ParametersCsvFileComplexType>(ParametersComplexType::getParametersCsvFile,
                ParametersComplexType::addParametersCsvFile, ParametersCsvFileComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        this.addFieldDescriptor(desc);

        //-- validation code for: _parametersCsvFileList
        fieldValidator = new FieldValidator();
        // A minimum of 0 lets the list be empty or the element be missing entirely.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _parameterGroups
        desc = new XMLFieldDescriptorImpl(ParameterGroupsComplexType.class,
                "_parameterGroups", "parameterGroups", NodeType.Element);
        // Optional single element with no minimum occurrence, like enumerations and
        // parameterRootNode.
        handler = new XmlFieldGetterSetterNewInstance(ParametersComplexType::getParameterGroups,
                ParametersComplexType::setParameterGroups, ParameterGroupsComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);

        //-- validation code for: _parameterGroups
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        //-- _parameterRootNode
        desc = new XMLFieldDescriptorImpl(ParameterNodeComplexType.class, "_parameterRootNode", "parameterRootNode", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(ParametersComplexType::getParameterRootNode,
                ParametersComplexType::setParameterRootNode, ParameterNodeComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);

        //-- validation code for: _parameterRootNode
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        // Null means no access mode is declared for this mapping.
        return null;
    }

    public ClassDescriptor getExtends() {
        // No base class descriptor, so Castor looks for no inherited fields.
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        // Castor uses this class to instantiate objects when unmarshalling and to match this
        // descriptor to objects when marshalling.
        return ParametersComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // The descriptor is its own type validator, checking an instance against the field
        // validators attached in the constructor.
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }

}
