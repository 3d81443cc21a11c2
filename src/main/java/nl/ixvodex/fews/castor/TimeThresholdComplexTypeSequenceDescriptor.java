/*
 * Tells Castor how TimeThresholdComplexTypeSequence maps to XML. The constructor registers, in
 * order, a field descriptor for the eventCode element and one for the logLevel element, each with
 * an accessor handler and a validator. The handlers route reads and writes through the bean's
 * getters and setters. The attached validators are what the bean's validate method ends up
 * checking. The remaining methods report fixed metadata: the Java class, the namespace, and the
 * absence of a parent descriptor.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.LogLevelEnumStringType;

import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class TimeThresholdComplexTypeSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


    /**
     * Never assigned, so getNameSpacePrefix returns null.
     */
    private String nsPrefix;

    private String nsURI;

    /**
     * Never assigned in this class, so getXMLName returns null.
     */
    private String xmlName;

    /**
     * Never assigned, so getIdentity returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


    public TimeThresholdComplexTypeSequenceDescriptor() {
        super();

        nsURI = "http://www.ixvodex.nl/fews";

        // Sequence compositor: the fields are expected in the order they are added below,
        // eventCode before logLevel.
        setCompositorAsSequence();

        XMLFieldDescriptorImpl oFieldDescriptor = null;
        org.exolab.castor.xml.FieldValidator oFieldValidator = null;
        org.exolab.castor.xml.TypeValidator mulValidator = null;

        //
        // field eventCode
        //
        oFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_eventCode", "eventCode", org.exolab.castor.xml.NodeType.Element);
        oFieldDescriptor.setImmutable(true);
        // The handler reads and writes the value through the bean's getter and setter method
        // references.
        oFieldDescriptor.setHandler(new XmlFieldGetterSetter(TimeThresholdComplexTypeSequence::getEventCode, TimeThresholdComplexTypeSequence::setEventCode));
        oFieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        oFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(oFieldDescriptor);

        //
        // Validation code for: _eventCode
        //
        oFieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Whitespace is kept as written, so leading or trailing spaces count toward the
            // pattern.
            typeValidator.setWhiteSpace("preserve");
            // The pattern needs at least one character, then a dot, then at least one more. "a.b"
            // passes, while "abc", ".b" and "a." fail.
            typeValidator.addPattern(".+\\..+");
            oFieldValidator.setValidator(typeValidator);
        }
        oFieldDescriptor.setValidator(oFieldValidator);

        //
        // field logLevel
        //
        oFieldDescriptor = new XMLFieldDescriptorImpl(LogLevelEnumStringType.class, "_logLevel", "logLevel", org.exolab.castor.xml.NodeType.Element);
        XmlFieldGetterSetter oXMLHandler = new XmlFieldGetterSetter(TimeThresholdComplexTypeSequence::getLogLevel, TimeThresholdComplexTypeSequence::setLogLevel);
        // The enum handler wraps the plain getter and setter so that XML text is converted to and
        // from LogLevelEnumStringType.
        oFieldDescriptor.setHandler(new EnumFieldHandler(LogLevelEnumStringType.class, oXMLHandler));
        oFieldDescriptor.setImmutable(true);
        oFieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        oFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(oFieldDescriptor);

        //
        // Validation code for: _logLevel
        //
        oFieldValidator = new org.exolab.castor.xml.FieldValidator();
        // This validator sets no occurrence or value limits for logLevel.
        oFieldDescriptor.setValidator(oFieldValidator);
    } //-- TimeThresholdComplexTypeSequenceDescriptor()


    /**
     * Null: no access mode is specified for this type.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Null: this descriptor has no parent type.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.TimeThresholdComplexTypeSequence.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor acts as its own type validator.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }

}
