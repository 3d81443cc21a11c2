/*
 * Describes to Castor how a LocationsComplexType maps to PI XML: a version attribute, then a
 * required geoDatum element, then any number of location elements. The constructor builds one
 * field descriptor per member, each with a handler built from the bean's method references and a
 * validator. Castor reads this descriptor when marshaling and unmarshaling, using the class,
 * namespace and XML name returned by the getters below.
 */
package nl.ixvodex.fews.castor.pi;

import nl.ixvodex.fews.castor.pi.types.VersionString;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class LocationsComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews/PI";
    private String xmlName = "LocationsComplexType";
    private XMLFieldDescriptor identity;

    public LocationsComplexTypeDescriptor() {
        super();
        // A sequence compositor makes the child elements follow the order in which their
        // descriptors are added, so geoDatum must come before any location.
        this.setCompositorAsSequence();
        XMLFieldDescriptorImpl desc = null;
        XmlFieldGetterSetter handler = null;
        FieldValidator fieldValidator = null;

        desc = new XMLFieldDescriptorImpl(VersionString.class, "_version", "version", NodeType.Attribute);
        handler = new XmlFieldGetterSetter(LocationsComplexType::getVersion, LocationsComplexType::setVersion);
        // The version text is held as a VersionString, so the plain getter/setter handler is
        // wrapped in an EnumFieldHandler that converts between the attribute string and that type.
        desc.setHandler(new EnumFieldHandler(VersionString.class, handler));
        desc.setImmutable(true);
        addFieldDescriptor(desc);

        //-- validation code for: _version
        desc.setValidator(new FieldValidator());

        //-- initialize element descriptors

        //-- _geoDatum
        desc = new XMLFieldDescriptorImpl(String.class, "_geoDatum", "geoDatum", NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(LocationsComplexType::getGeoDatum, LocationsComplexType::setGeoDatum);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        // Together with minOccurs 1 below, a document without a geoDatum element fails validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _geoDatum
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            fieldValidator.setMinOccurs(1);
            // With "preserve", the geoDatum text is kept exactly as written, without trimming or
            // collapsing whitespace.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _locationList
        desc = new XMLFieldDescriptorImpl(LocationComplexType.class, "_locationList", "location", NodeType.Element);
        // The list handler reads the locations through getLocation, appends each parsed element
        // through addLocation, and creates a fresh LocationComplexType for each one.
        desc.setHandler(new XmlListFieldHandler<LocationsComplexType, nl.ixvodex.fews.castor.pi.LocationComplexType>(LocationsComplexType::getLocation, LocationsComplexType::addLocation,
                LocationComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _locationList
        fieldValidator = new FieldValidator();
        // A minimum of zero lets a document with no location elements validate.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        // identity is never assigned here, so this returns null.
        return identity;
    }

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.pi.LocationsComplexType.class;
    }

    public String getNameSpacePrefix() {
        // nsPrefix is never assigned, so no prefix is given.
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
