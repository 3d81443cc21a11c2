/*
 * Describes MCLoggingComplexType to Castor. The instance initializer registers one field
 * descriptor per XML element, each in the same namespace, with an access handler built from
 * MCLoggingComplexType method references and a FieldValidator. Castor's Marshaller, Unmarshaller
 * and Validator consult these descriptors. The sequence compositor and the order of
 * addFieldDescriptor calls fix the declared element order. The overridden getters report the Java
 * class, XML name and namespace, and return null for access mode and parent descriptor, and for
 * identity and prefix, which are never assigned.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.SyslogFacilityEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.IntegerValidator;

public class MCLoggingComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    {
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "MCLoggingComplexType";
        // A sequence compositor makes the registration order below the declared child order:
        // debugEnabled, rollingTotalSizeMB, queryMinimalExecutionTime, logEntryExpiryTime,
        // windowsEventLogEnabled, linuxSyslogFacility. Reordering the blocks changes that order.
        setCompositorAsSequence();
        // One variable is reused for every field, but a new FieldValidator is created before each
        // setValidator call, so no two descriptors share a validator.
        FieldValidator fieldValidator;

        {
            // These scratch variables are reassigned for each field below, so a new field block
            // must set all four before building its descriptor.
            XMLFieldDescriptorImpl descriptor;
            String fieldName;
            Class type;
            NodeType nodeType;
            descriptor = null;
            fieldName = null;
            type = null;
            nodeType = null;

            type = boolean.class;
            fieldName = "_debugEnabled";
            nodeType = NodeType.Element;
            descriptor = new XMLFieldDescriptorImpl(type, fieldName, "debugEnabled", nodeType);
            // The optional-primitive handler receives has and delete alongside get and set, so
            // Castor can tell an unset boolean from its false default and clear the flag when
            // needed.
            descriptor.setHandler(new XmlOptionalPrimitiveFieldGetterSetter
                    (MCLoggingComplexType::getDebugEnabled
                    , MCLoggingComplexType::hasDebugEnabled
                    , MCLoggingComplexType::setDebugEnabled
                    , MCLoggingComplexType::deleteDebugEnabled));

            descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
            descriptor.setMultivalued(false);
            addFieldDescriptor(descriptor);

            fieldValidator = new FieldValidator();
            { //-- local scope
                BooleanValidator typeValidator;
                // A type check only, with no range, since a boolean has just two values.
                typeValidator = new BooleanValidator();
                fieldValidator.setValidator(typeValidator);
            }
            descriptor.setValidator(fieldValidator);

            type = int.class;
            fieldName = "_rollingTotalSizeMB";
            nodeType = NodeType.Element;
            descriptor = new XMLFieldDescriptorImpl(type, fieldName, "rollingTotalSizeMB", nodeType);
            descriptor.setHandler(new XmlOptionalPrimitiveFieldGetterSetter
                    (MCLoggingComplexType::getRollingTotalSizeMB
                    , MCLoggingComplexType::hasRollingTotalSizeMB
                    , MCLoggingComplexType::setRollingTotalSizeMB
                    , MCLoggingComplexType::deleteRollingTotalSizeMB));

            descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
            descriptor.setMultivalued(false);
            addFieldDescriptor(descriptor);

            fieldValidator = new FieldValidator();

            { //-- local scope
                IntegerValidator typeValidator;
                typeValidator = new IntegerValidator();
                // The lower bound is inclusive: 1 passes, while 0 or a negative value fails
                // validation. The bean's default of 10 lies within range.
                typeValidator.setMinInclusive(1);
                fieldValidator.setValidator(typeValidator);
            }
            descriptor.setValidator(fieldValidator);

            type = TimeSpanComplexType.class;
            fieldName = "_queryMinimalExecutionTime";
            nodeType = NodeType.Element;
            descriptor = new XMLFieldDescriptorImpl(type, fieldName, "queryMinimalExecutionTime", nodeType);
            // The third argument, TimeSpanComplexType::new, supplies the empty object that Castor
            // fills when it reads this element during unmarshalling.
            descriptor.setHandler(new XmlFieldGetterSetterNewInstance
                    (MCLoggingComplexType::getQueryMinimalExecutionTime
                    , MCLoggingComplexType::setQueryMinimalExecutionTime
                    , TimeSpanComplexType::new));

            descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
            descriptor.setMultivalued(false);
            addFieldDescriptor(descriptor);

            // No type validator is attached, so this field gets no value rule of its own.
            fieldValidator = new FieldValidator();
            descriptor.setValidator(fieldValidator);

            type = TimeSpanComplexType.class;
            fieldName = "_logEntryExpiryTime";
            nodeType = NodeType.Element;
            descriptor = new XMLFieldDescriptorImpl(type, fieldName, "logEntryExpiryTime", nodeType);
            descriptor.setHandler(new XmlFieldGetterSetterNewInstance
                    (MCLoggingComplexType::getLogEntryExpiryTime
                    , MCLoggingComplexType::setLogEntryExpiryTime
                    , TimeSpanComplexType::new));

            descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
            descriptor.setMultivalued(false);
            addFieldDescriptor(descriptor);

            fieldValidator = new FieldValidator();
            descriptor.setValidator(fieldValidator);

            type = boolean.class;
            fieldName = "_windowsEventLogEnabled";
            nodeType = NodeType.Element;
            descriptor = new XMLFieldDescriptorImpl(type, fieldName, "windowsEventLogEnabled", nodeType);
            descriptor.setHandler(new XmlOptionalPrimitiveFieldGetterSetter
                    (MCLoggingComplexType::getWindowsEventLogEnabled
                    , MCLoggingComplexType::hasWindowsEventLogEnabled
                    , MCLoggingComplexType::setWindowsEventLogEnabled
                    , MCLoggingComplexType::deleteWindowsEventLogEnabled));

            descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
            descriptor.setMultivalued(false);
            addFieldDescriptor(descriptor);

            fieldValidator = new FieldValidator();
            { //-- local scope
                BooleanValidator typeValidator;
                typeValidator = new BooleanValidator();
                fieldValidator.setValidator(typeValidator);
            }
            descriptor.setValidator(fieldValidator);

            type = SyslogFacilityEnumStringType.class;
            fieldName = "_linuxSyslogFacility";
            nodeType = NodeType.Element;
            descriptor = new XMLFieldDescriptorImpl(type, fieldName, "linuxSyslogFacility", nodeType);
            // The plain getter and setter pair is wrapped in EnumFieldHandler, which maps between
            // the element's text and SyslogFacilityEnumStringType values.
            XmlFieldGetterSetter registry = new XmlFieldGetterSetter
                    (MCLoggingComplexType::getLinuxSyslogFacility
                    , MCLoggingComplexType::setLinuxSyslogFacility);
            descriptor.setHandler(new EnumFieldHandler(SyslogFacilityEnumStringType.class, registry));

            // Marks the value as immutable, so Castor builds it from the element content as one
            // value instead of filling in its fields.
            descriptor.setImmutable(true);

            descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
            descriptor.setMultivalued(false);
            addFieldDescriptor(descriptor);

            fieldValidator = new FieldValidator();
            descriptor.setValidator(fieldValidator);
        }
    }

    /**
     * Returns null, so no access mode is declared for this type.
     */
    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * Returns null because the type has no parent descriptor, so only the fields registered above
     * are described.
     */
    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * identity is never assigned, so this returns null and the type declares no identity field.
     */
    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return MCLoggingComplexType.class;
    }

    /**
     * nsPrefix is never assigned, so this returns null.
     */
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returns the descriptor itself, since XMLClassDescriptorImpl implements TypeValidator.
     * Validation therefore runs through the FieldValidators attached above.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }

}
