/*
 * Maps the mapStacks element to a MapStacksComplexType by registering its fields in sequence
 * order. A container field carries the time zone choice, and the repeated mapStack elements become
 * MapStackComplexType objects that MapStackComplexTypeDescriptor describes. Unlike that
 * descriptor, each field is configured by hand here rather than through a helper, and only
 * mapStack is marked required.
 */
package nl.ixvodex.fews.castor.pi;

import nl.ixvodex.fews.castor.pi.types.VersionString;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for MapStacksComplexType, the root element mapStacks: the version attribute,
 * then geoDatum, the time zone choice and one or more mapStack elements.
 */
public class MapStacksComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private static final String NS = "http://www.ixvodex.nl/fews/PI";

    public MapStacksComplexTypeDescriptor() {
        super();
        setCompositorAsSequence();

        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(VersionString.class, "_version", "version", NodeType.Attribute);
        // EnumFieldHandler wraps the plain getter and setter so the attribute text is converted to
        // and from a VersionString value.
        desc.setHandler(new EnumFieldHandler(VersionString.class,
                new XmlFieldGetterSetter(MapStacksComplexType::getVersion, MapStacksComplexType::setVersion)));
        desc.setImmutable(true);
        // The version attribute gets no namespace URI and is not marked required, so its
        // FieldValidator imposes no minimum.
        addFieldDescriptor(desc);
        desc.setValidator(new FieldValidator());

        desc = new XMLFieldDescriptorImpl(String.class, "_geoDatum", "geoDatum", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetter(MapStacksComplexType::getGeoDatum, MapStacksComplexType::setGeoDatum));
        desc.setImmutable(true);
        desc.setNameSpaceURI(NS);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        // geoDatum is not marked required either, so a document may leave it out as far as this
        // descriptor is concerned.
        desc.setValidator(new FieldValidator());

        // The time zone choice has no element of its own. It is a container whose alternatives,
        // described by TimeZoneChoiceDescriptor, sit directly inside mapStacks, and the
        // placeholder XML name is not meant to match any element.
        desc = new XMLFieldDescriptorImpl(TimeZoneChoice.class, "_timeZoneChoice", "-error-if-this-is-used-", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(MapStacksComplexType::getTimeZoneChoice,
                MapStacksComplexType::setTimeZoneChoice, TimeZoneChoice::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new TimeZoneChoiceDescriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new FieldValidator());

        desc = new XMLFieldDescriptorImpl(MapStackComplexType.class, "_mapStackList", "mapStack", NodeType.Element);
        // The list handler pairs getMapStack, which supplies the current entries, with
        // addMapStack, which receives each parsed element, and with MapStackComplexType::new,
        // which creates the object for each one.
        desc.setHandler(new XmlListFieldHandler<MapStacksComplexType, MapStackComplexType>(MapStacksComplexType::getMapStack,
                MapStacksComplexType::addMapStack, MapStackComplexType::new));
        desc.setNameSpaceURI(NS);
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        FieldValidator fieldValidator = new FieldValidator();
        // Required, multivalued and minOccurs 1 together mean one or more mapStack elements, so an
        // empty list fails validation.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return null;
    }

    @Override
    public Class getJavaClass() {
        return MapStacksComplexType.class;
    }

    @Override
    public String getNameSpaceURI() {
        return NS;
    }

    @Override
    public TypeValidator getValidator() {
        return this;
    }

    @Override
    public String getXMLName() {
        // Returns the element name itself rather than a type name, since this descriptor is
        // matched by the name mapStacks.
        return "mapStacks";
    }
}
