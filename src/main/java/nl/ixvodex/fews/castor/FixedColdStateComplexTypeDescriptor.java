/*
 * Describes FixedColdStateComplexType to Castor as a type with no parent descriptor. Its XML form
 * is a sequence of five child elements, all in one namespace: coldState, locationId,
 * modifierTypeId, fixedColdStateLocationAttributeId and fixedColdStateGroupLocationAttributeId.
 * Each element has a field descriptor with a getter/setter handler and a FieldValidator, which
 * Castor reads when FixedColdStateComplexType runs validate or marshal. coldState carries no
 * constraints. The four ids share one rule set: required, at least one occurrence, and a length of
 * 1 to 64 characters with whitespace preserved.
 */
package nl.ixvodex.fews.castor;

public class FixedColdStateComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{
    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;


    public FixedColdStateComplexTypeDescriptor()
    {
        super();
        // Every child element below is given this same namespace.
        nsURI = "http://www.ixvodex.nl/fews";
        // Element name under which this type is known to Castor.
        xmlName = "FixedColdStateComplexType";

        //-- set grouping compositor
        setCompositorAsSequence();

        //-- initialize element producers
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl elemDesc = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- _coldState
        elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_coldState", "coldState", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets Castor create a TimeSpanComplexType when it reads a
        // coldState element.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(FixedColdStateComplexType::getColdState, FixedColdStateComplexType::setColdState, TimeSpanComplexType::new);
        elemDesc.setHandler(handler);
        elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // With no setRequired and no minimum occurrence, coldState may be absent.
        elemDesc.setMultivalued(false);
        addFieldDescriptor(elemDesc);

        //-- validation code for: _coldState
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // An empty FieldValidator adds no occurrence or type limits.
        elemDesc.setValidator(fieldValidator);
        //-- _locationId
        elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationId", "locationId", org.exolab.castor.xml.NodeType.Element);
        // String values are replaced whole through the setter, never changed in place.
        elemDesc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(FixedColdStateComplexType::getLocationId, FixedColdStateComplexType::setLocationId);
        elemDesc.setHandler(handler);
        elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Together with setMinOccurs(1) below, a missing locationId fails validation.
        elemDesc.setRequired(true);
        elemDesc.setMultivalued(false);
        addFieldDescriptor(elemDesc);

        //-- validation code for: _locationId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Length bounds are 1 to 64. For example, "A1" passes, "" fails, and a 65-character id
            // fails.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            // With whitespace preserved, spaces count toward the length: " A " is 3 characters,
            // not 1.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        elemDesc.setValidator(fieldValidator);
        //-- _modifierTypeId
        elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_modifierTypeId", "modifierTypeId", org.exolab.castor.xml.NodeType.Element);
        elemDesc.setImmutable(true);
        // Same required, 1-to-64-character rule as locationId.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(FixedColdStateComplexType::getModifierTypeId, FixedColdStateComplexType::setModifierTypeId);
        elemDesc.setHandler(handler);
        elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        elemDesc.setRequired(true);
        elemDesc.setMultivalued(false);
        addFieldDescriptor(elemDesc);

        //-- validation code for: _modifierTypeId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        elemDesc.setValidator(fieldValidator);
        //-- _fixedColdStateLocationAttributeId
        elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_fixedColdStateLocationAttributeId", "fixedColdStateLocationAttributeId", org.exolab.castor.xml.NodeType.Element);
        elemDesc.setImmutable(true);
        // Same required, 1-to-64-character rule as locationId.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(FixedColdStateComplexType::getFixedColdStateLocationAttributeId, FixedColdStateComplexType::setFixedColdStateLocationAttributeId);
        elemDesc.setHandler(handler);
        elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        elemDesc.setRequired(true);
        elemDesc.setMultivalued(false);
        addFieldDescriptor(elemDesc);

        //-- validation code for: _fixedColdStateLocationAttributeId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        elemDesc.setValidator(fieldValidator);
        //-- _fixedColdStateGroupLocationAttributeId
        elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_fixedColdStateGroupLocationAttributeId", "fixedColdStateGroupLocationAttributeId", org.exolab.castor.xml.NodeType.Element);
        elemDesc.setImmutable(true);
        // Same required, 1-to-64-character rule as locationId.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(FixedColdStateComplexType::getFixedColdStateGroupLocationAttributeId, FixedColdStateComplexType::setFixedColdStateGroupLocationAttributeId);
        elemDesc.setHandler(handler);
        elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        elemDesc.setRequired(true);
        elemDesc.setMultivalued(false);
        addFieldDescriptor(elemDesc);

        //-- validation code for: _fixedColdStateGroupLocationAttributeId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        elemDesc.setValidator(fieldValidator);
    }


    public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        // No access mode is declared, so this returns null.
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        // Returns null because this type has no parent descriptor, unlike
        // FirstOrderGradientComplexTypeDescriptor.
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        // identity is never assigned in this class, so this returns null.
        return identity;
    }

    public java.lang.Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.FixedColdStateComplexType.class;
    }

    public java.lang.String getNameSpacePrefix()
    {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI()
    {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // The descriptor serves as its own TypeValidator, inherited from XMLClassDescriptorImpl.
        return this;
    }

    public java.lang.String getXMLName()
    {
        // Returns the XML name set in the constructor.
        return xmlName;
    }

}
