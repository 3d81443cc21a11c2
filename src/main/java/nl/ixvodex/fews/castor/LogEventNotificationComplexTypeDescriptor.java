/*
 * Tells Castor how LogEventNotificationComplexType maps onto XML: a single repeated eventCodeId
 * element in the fews namespace. The constructor registers one multivalued field descriptor whose
 * handler reads the whole list through the array getter and adds each parsed element through
 * addEventCodeId. The overrides report the bound class, namespace and XML name, and getValidator
 * returns the descriptor itself so the field validator runs when the bean is validated.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class LogEventNotificationComplexTypeDescriptor.
 * 
 */
public class LogEventNotificationComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{
    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "LogEventNotificationComplexType";
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public LogEventNotificationComplexTypeDescriptor()
    {
        super();
        setCompositorAsSequence();
        Object unused = null;
        Object unused1 = null;
        Object unused2 = null;
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_eventCodeIdList",
                        "eventCodeId", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        // The array-returning getEventCodeId and the single-value addEventCodeId are picked from
        // their overloads by the handler's generic types; while reading, each eventCodeId element
        // is appended in document order.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<LogEventNotificationComplexType, java.lang.String>(LogEventNotificationComplexType::getEventCodeId,
                        LogEventNotificationComplexType::addEventCodeId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        // validation for this field
        FieldValidator fieldValidator35 = new FieldValidator();
        { // test eventCodeId
            // At least one eventCodeId element must be present, so an empty list fails validation.
            fieldValidator35.setMinOccurs(1);
            {
                StringValidator typeValidator = new StringValidator();
                // Each code is checked on its own, from 1 to 64 characters: a list holding one
                // empty string still fails.
                typeValidator.setMinLength(1);
                typeValidator.setMaxLength(64);
                typeValidator.setWhiteSpace("preserve");
                fieldValidator35.setValidator(typeValidator);
            }
        }
        desc.setValidator(fieldValidator35);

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
        return nl.ixvodex.fews.castor.LogEventNotificationComplexType.class;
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
        // Returning the descriptor itself lets bean validation apply the occurrence and length
        // rules set in the constructor.
        return this;
    }

    @Override
    public java.lang.String getXMLName()
    {
        return xmlName;
    }
}
