/*
 * Tells Castor how StateComplexType maps to XML: a version attribute, followed by an ordered
 * sequence of child elements in the PI namespace. The elements are stateId, stateName, a time zone
 * choice, dateTime, one or more stateLoc entries and comment. Each field gets a handler built from
 * the bean's accessor references. The nested types TimeZoneChoice, DateTimeComplexType and
 * StateReadWriteDirectoryComplexType are supplied by constructor references when their elements
 * are read. getValidator exposes the field validators added here, so the required and
 * minimum-occurrence rules are checked whenever the bean is validated.
 */
package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class StateComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews/PI";
    private String xmlName = "StateComplexType";
    private XMLFieldDescriptor identity;

    public StateComplexTypeDescriptor() {
        // With a sequence compositor, child elements are expected in the order their descriptors
        // are added below. Moving an addFieldDescriptor call changes the element order Castor
        // reads and writes.
        setCompositorAsSequence();
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        org.exolab.castor.xml.TypeValidator typeValidator = null;

        // version is an attribute whose Java type is the VersionString enumeration.
        // EnumFieldHandler wraps the plain get/set pair to convert between the enum and its text
        // in XML. No minOccurs is set, so the attribute may be left out.
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.pi.types.VersionString.class, "_version",
                "version", org.exolab.castor.xml.NodeType.Attribute);
        XmlFieldGetterSetter getSet = new XmlFieldGetterSetter(StateComplexType::getVersion,
                StateComplexType::setVersion);

        desc.setHandler(new EnumFieldHandler(nl.ixvodex.fews.castor.pi.types.VersionString.class, getSet));
        // Marked immutable, so the value is replaced through the setter rather than filled in on
        // an existing instance.
        desc.setImmutable(true);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);

        desc = new XMLFieldDescriptorImpl(String.class, "_stateId", "stateId",
                org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(StateComplexType::getStateId,
                StateComplexType::setStateId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        // stateId is the only required string element here: required, together with minOccurs 1,
        // makes validation fail when it is missing.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        FieldValidator _stateIdFV = new FieldValidator();
        _stateIdFV.setMinOccurs(1);
        { // -- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator1 = new org.exolab.castor.xml.validators.StringValidator();
            // The preserve setting keeps whitespace in the identifier exactly as written.
            typeValidator1.setWhiteSpace("preserve");
            _stateIdFV.setValidator(typeValidator1);
        }
        desc.setValidator(_stateIdFV);

        // stateName has no minOccurs, so a state without a name still validates.
        desc = new XMLFieldDescriptorImpl(String.class, "_stateName", "stateName",
                org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(StateComplexType::getStateName,
                StateComplexType::setStateName));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        FieldValidator _stateNameFV = new FieldValidator();
        { // -- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator1 = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator1.setWhiteSpace("preserve");
            _stateNameFV.setValidator(typeValidator1);
        }
        desc.setValidator(_stateNameFV);

        // Marked as a container, so the members described by TimeZoneChoiceDescriptor are read and
        // written inline within this sequence, not under a wrapper element. The XML name given
        // here is therefore not expected to appear in documents.
        desc = new XMLFieldDescriptorImpl(TimeZoneChoice.class, "_timeZoneChoice",
                "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // TimeZoneChoice::new supplies the instance the handler fills in when reading.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(StateComplexType::getTimeZoneChoice,
                StateComplexType::setTimeZoneChoice, TimeZoneChoice::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new TimeZoneChoiceDescriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        FieldValidator _timeZoneChoiceFV = new FieldValidator();
        desc.setValidator(_timeZoneChoiceFV);

        // dateTime is optional (no minOccurs). When it is present, DateTimeComplexType::new
        // supplies the object its content is read into.
        desc = new XMLFieldDescriptorImpl(DateTimeComplexType.class, "_dateTime", "dateTime",
                org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(StateComplexType::getDateTime,
                StateComplexType::setDateTime, DateTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        FieldValidator _dateTimeFV = new FieldValidator();
        desc.setValidator(_dateTimeFV);

        // stateLoc repeats. The list handler reads the entries through getStateLoc, appends each
        // parsed element with addStateLoc, and creates a fresh StateReadWriteDirectoryComplexType
        // for each one. Because it is required with minOccurs 1, a state with no stateLoc fails
        // validation.
        desc = new XMLFieldDescriptorImpl(StateReadWriteDirectoryComplexType.class,
                "_stateLocList", "stateLoc", org.exolab.castor.xml.NodeType.Element);
        XmlListFieldHandler xmlListFieldHandler = new XmlListFieldHandler<StateComplexType, nl.ixvodex.fews.castor.pi.StateReadWriteDirectoryComplexType>(StateComplexType::getStateLoc,
                StateComplexType::addStateLoc, StateReadWriteDirectoryComplexType::new);
        desc.setHandler(xmlListFieldHandler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        FieldValidator _stateLocListFV = new FieldValidator();
        _stateLocListFV.setMinOccurs(1);
        desc.setValidator(_stateLocListFV);

        // comment is optional and comes last in the sequence, so when present it must follow the
        // stateLoc entries.
        desc = new XMLFieldDescriptorImpl(String.class, "_comment", "comment",
                org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(StateComplexType::getComment,
                StateComplexType::setComment));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        FieldValidator _commentFV = new FieldValidator();
        { // -- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator1 = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator1.setWhiteSpace("preserve");
            _commentFV.setValidator(typeValidator1);
        }
        desc.setValidator(_commentFV);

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
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.pi.StateComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        // The descriptor serves as its own TypeValidator, so the stateId and stateLoc minimums
        // above are enforced through it.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
