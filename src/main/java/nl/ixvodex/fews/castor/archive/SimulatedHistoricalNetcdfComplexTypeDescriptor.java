/*
 * Maps SimulatedHistoricalNetcdfComplexType to XML for Castor. The constructor registers seven
 * field descriptors in the fixed order the child elements must take. Each one pairs a handler that
 * calls the data class's accessors with a validator for presence and, for the strings, length. The
 * value type goes through an enum handler that converts between ValueType and its text. Both times
 * get fresh DateTimeComplexType instances during unmarshalling, and the headers use a list
 * handler. Castor consults this descriptor whenever the data class is marshalled, unmarshalled or
 * validated.
 */
package nl.ixvodex.fews.castor.archive;

import nl.ixvodex.fews.castor.archive.types.ValueType;

public class SimulatedHistoricalNetcdfComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public SimulatedHistoricalNetcdfComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews/archive";
        xmlName = "SimulatedHistoricalNetcdfComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptor = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        // Sequence compositor: elements are written and read in the order of the
        // addFieldDescriptor calls, so reordering those calls changes the expected XML.
        setCompositorAsSequence();
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(String.class, "_relativeFilePath", "relativeFilePath",
                        org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor = desc;
        // Immutable tells Castor to assign a whole new String through the setter rather than
        // update a value in place.
        fieldDescriptor.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(SimulatedHistoricalNetcdfComplexType::getRelativeFilePath, SimulatedHistoricalNetcdfComplexType::setRelativeFilePath);
        fieldDescriptor.setHandler(handler);
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        // Required plus minOccurs 1 makes validation fail when relativeFilePath is null.
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { // -- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator =
                    new org.exolab.castor.xml.validators.StringValidator();
            // A present path needs at least one character and has no upper length. Whitespace is
            // preserved, so a single space counts as length 1 and passes.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        // -- valueType
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ValueType.class, "_valueType", "valueType",
                org.exolab.castor.xml.NodeType.Element);
        org.exolab.castor.xml.handlers.EnumFieldHandler enumHandler = null;
        org.exolab.castor.xml.XmlFieldGetterSetter xmlhandler = null;
        xmlhandler = new org.exolab.castor.xml.XmlFieldGetterSetter(SimulatedHistoricalNetcdfComplexType::getValueType, SimulatedHistoricalNetcdfComplexType::setValueType);
        // Wraps the plain getter/setter so Castor converts between the element's text and a
        // ValueType constant.
        enumHandler = new org.exolab.castor.xml.handlers.EnumFieldHandler(ValueType.class, xmlhandler);
        fieldDescriptor = desc;
        fieldDescriptor.setHandler(enumHandler);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        // -- areaId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(String.class, "_areaId", "areaId",
                org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor = desc;
        fieldDescriptor.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(SimulatedHistoricalNetcdfComplexType::getAreaId, SimulatedHistoricalNetcdfComplexType::setAreaId);
        fieldDescriptor.setHandler(handler);
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        // Required with minOccurs 1: a null areaId fails validation.
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { // -- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator =
                    new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            // areaId must be 1 to 64 characters. For example, a 64-character id passes and a
            // 65-character id fails validation.
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        // -- sourceId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(String.class, "_sourceId", "sourceId",
                org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor = desc;
        // sourceId is neither required nor given a minOccurs, so it may be absent.
        fieldDescriptor.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(SimulatedHistoricalNetcdfComplexType::getSourceId, SimulatedHistoricalNetcdfComplexType::setSourceId);
        fieldDescriptor.setHandler(handler);
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator =
                    new org.exolab.castor.xml.validators.StringValidator();
            // Same 1 to 64 character limits as areaId, applied to a sourceId value that is
            // present.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        // -- startTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(DateTimeComplexType.class, "_startTime", "startTime",
                org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor = desc;
        // The new-instance handler supplies a fresh DateTimeComplexType when unmarshalling the
        // startTime element needs an object to fill, then stores it through setStartTime.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SimulatedHistoricalNetcdfComplexType::getStartTime, SimulatedHistoricalNetcdfComplexType::setStartTime, DateTimeComplexType::new);
        fieldDescriptor.setHandler(handler);
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        // Required with minOccurs 1, like endTime below: both times must be set for validation to
        // pass.
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        // -- endTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(DateTimeComplexType.class, "_endTime", "endTime",
                org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor = desc;
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SimulatedHistoricalNetcdfComplexType::getEndTime, SimulatedHistoricalNetcdfComplexType::setEndTime, DateTimeComplexType::new);
        fieldDescriptor.setHandler(handler);
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        // -- header
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ContentHeaderComplexType.class, "_headerList", "header",
                org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor = desc;
        // The list handler reads the headers through getHeader() when marshalling and passes each
        // unmarshalled header element to addHeader, which keeps document order.
        handler = new org.exolab.castor.xml.XmlListFieldHandler<SimulatedHistoricalNetcdfComplexType, ContentHeaderComplexType>(SimulatedHistoricalNetcdfComplexType::getHeader, SimulatedHistoricalNetcdfComplexType::addHeader, ContentHeaderComplexType::new);
        fieldDescriptor.setHandler(handler);
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        fieldDescriptor.setMultivalued(true);
        addFieldDescriptor(desc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // With minOccurs 0 and no required flag, an entry with no header elements is valid.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
    }

    /**
     * Null means no special access mode is declared for this type.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    public java.lang.Class getJavaClass() {
        return SimulatedHistoricalNetcdfComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returns itself as the type validator, so validation walks the field validators registered in
     * the constructor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
