/*
 * Describes PcrTransformationSetsComplexType: an optional version attribute, an optional logLevel
 * element and one or more pcrTransformationSet elements. Each pcrTransformationSet is built from a
 * constructor reference and appended through addPcrTransformationSet. The tree below it is
 * described by PcrTransformationSetComplexTypeDescriptor and, through that, by the definitions and
 * model descriptors.
 */
package nl.ixvodex.fews.castor;

/**
 * Class PcrTransformationSetsComplexTypeDescriptor: the XML form of PcrTransformationSetsComplexType (root element pcrTransformationSets of the PCRaster transformation module's configuration).
 */
public class PcrTransformationSetsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public PcrTransformationSetsComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("PcrTransformationSetsComplexType");
        // Sequence compositor: logLevel must come before the pcrTransformationSet elements,
        // matching the registration order below.
        setCompositorAsSequence();
        org.exolab.castor.xml.FieldValidator fieldValidator;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _version
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_version", "version", org.exolab.castor.xml.NodeType.Attribute);
        // version is a plain string attribute with no minimum, so it may be omitted, and its value
        // is not checked here.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(PcrTransformationSetsComplexType::getVersion, PcrTransformationSetsComplexType::setVersion));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _logLevel
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.LogLevelEnumStringType.class, "_logLevel", "logLevel", org.exolab.castor.xml.NodeType.Element);
        // The enum handler turns the logLevel text into a LogLevelEnumStringType value and back.
        // The element is optional.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.LogLevelEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(PcrTransformationSetsComplexType::getLogLevel, PcrTransformationSetsComplexType::setLogLevel)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _pcrTransformationSetList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PcrTransformationSetComplexType.class, "_pcrTransformationSetList", "pcrTransformationSet", org.exolab.castor.xml.NodeType.Element);
        // Unlike the variable lists in the definitions, this list is required with minOccurs 1: a
        // document with zero pcrTransformationSet elements fails validation. Any higher count is
        // accepted because no maximum is set.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<PcrTransformationSetsComplexType, nl.ixvodex.fews.castor.PcrTransformationSetComplexType>(PcrTransformationSetsComplexType::getPcrTransformationSet, PcrTransformationSetsComplexType::addPcrTransformationSet, nl.ixvodex.fews.castor.PcrTransformationSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(true);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.PcrTransformationSetsComplexType.class;
    }
}
