/*
 * Tells Castor how LogEntryMetricComplexType maps onto XML elements in the fews namespace. The
 * constructor registers one field descriptor per bean property, each tying an element name to the
 * bean's getter and setter and to a validator, while the overrides report the bound class,
 * namespace and XML name. Because the compositor is a sequence, the order of the
 * addFieldDescriptor calls fixes the element order: rowCountParameterId, logLevel, eventCode,
 * maximalAge, minimalAge, lifeSpan. getValidator returns the descriptor itself, so validating the
 * bean runs the field validators set up here.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.LogLevelEnumStringType;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class LogEntryMetricComplexTypeDescriptor.
 * 
 */
public class LogEntryMetricComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{

    /**
     * Never assigned, so getNameSpacePrefix returns null and no fixed prefix is given for the
     * namespace.
     */
    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "LogEntryMetricComplexType";
    /**
     * Never assigned in this class, so getIdentity returns null and no field acts as the identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public LogEntryMetricComplexTypeDescriptor()
    {
        super();
        // With a sequence compositor, elements are expected in the order the descriptors are added
        // below, so moving a block changes the element order the XML must follow.
        setCompositorAsSequence();
        Object unused = null;
        Object unused1 = null;
        Object unused2 = null;
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_rowCountParameterId",
                        "rowCountParameterId", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LogEntryMetricComplexType::getRowCountParameterId,
                        LogEntryMetricComplexType::setRowCountParameterId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // rowCountParameterId is the only field here marked required; together with minOccurs 1
        // below, a document without this element fails validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // validation for this field
        FieldValidator fieldValidator14 = new FieldValidator();
        { // test rowCountParameterId
            fieldValidator14.setMinOccurs(1);
            {
                StringValidator typeValidator = new StringValidator();
                typeValidator.setMinLength(1);
                // Lengths run from 1 to 64 inclusive: an empty string fails, 64 characters pass
                // and 65 fail.
                typeValidator.setMaxLength(64);
                // With whitespace preserved, leading and trailing spaces are kept and count toward
                // the length limits.
                typeValidator.setWhiteSpace("preserve");
                fieldValidator14.setValidator(typeValidator);
            }
        }
        desc.setValidator(fieldValidator14);

        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.LogLevelEnumStringType.class, "_logLevel",
                        "logLevel", org.exolab.castor.xml.NodeType.Element);
        {// -- local scope
            XmlFieldGetterSetter setter = new org.exolab.castor.xml.XmlFieldGetterSetter(LogEntryMetricComplexType::getLogLevel,
                            LogEntryMetricComplexType::setLogLevel);
            // The plain getter/setter pair is wrapped in EnumFieldHandler with the enum class, so
            // the element text is converted to and from LogLevelEnumStringType, which is the type
            // the bean stores.
            desc.setHandler(new EnumFieldHandler(LogLevelEnumStringType.class, setter));

        }
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // validation for this field
        FieldValidator fieldValidator15 = new FieldValidator();
        // logLevel gets a bare FieldValidator, and this descriptor adds no required flag or type
        // checks for it.
        desc.setValidator(fieldValidator15);
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_eventCode", "eventCode",
                        org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(LogEntryMetricComplexType::getEventCode,
                        LogEntryMetricComplexType::setEventCode));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // validation for this field
        FieldValidator fieldValidator16 = new FieldValidator();
        { // test eventCode
            {
                StringValidator typeValidator = new StringValidator();
                typeValidator.setWhiteSpace("preserve");
                // The whole value must have at least one character, a dot, then at least one more:
                // "Import.Failed" passes, while "ImportFailed", ".Failed" and "Import." fail.
                typeValidator.addPattern(".+\\..+");
                fieldValidator16.setValidator(typeValidator);
            }
        }
        desc.setValidator(fieldValidator16);
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_maximalAge",
                        "maximalAge", org.exolab.castor.xml.NodeType.Element);
        // Besides the getter and setter, the handler receives the TimeSpanComplexType constructor
        // so it can create the nested object when the element is read.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(LogEntryMetricComplexType::getMaximalAge,
                        LogEntryMetricComplexType::setMaximalAge, TimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // validation for this field
        FieldValidator fieldValidator17 = new FieldValidator();
        // maximalAge is not marked required and its validator adds no constraints; minimalAge and
        // lifeSpan below follow the same pattern.
        desc.setValidator(fieldValidator17);
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_minimalAge",
                        "minimalAge", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(LogEntryMetricComplexType::getMinimalAge,
                        LogEntryMetricComplexType::setMinimalAge, TimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // validation for this field
        FieldValidator fieldValidator18 = new FieldValidator();
        desc.setValidator(fieldValidator18);
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_lifeSpan", "lifeSpan",
                        org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(LogEntryMetricComplexType::getLifeSpan,
                        LogEntryMetricComplexType::setLifeSpan, TimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // validation for this field
        FieldValidator fieldValidator19 = new FieldValidator();
        desc.setValidator(fieldValidator19);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.LogEntryMetricComplexType.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix()
    {
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI()
    {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // Returning the descriptor itself means validation of a LogEntryMetricComplexType goes
        // through the field validators registered in the constructor.
        return this;
    }

    @Override
    public java.lang.String getXMLName()
    {
        return xmlName;
    }
}
