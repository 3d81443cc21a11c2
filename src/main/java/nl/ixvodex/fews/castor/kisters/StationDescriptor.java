/*
 * Lets Castor bind a Station element of the Kisters rating curve format to the Station class. A
 * Station has six string attributes (Number, Name, LongName, Waters, Site and SiteNumber),
 * followed by any number of Parameter elements. The constructor registers the field descriptors in
 * that order. Each is wired to Station's getter and setter, or, for the list, to getParameter and
 * addParameter. Attribute values are taken as plain strings with no conversion.
 */
package nl.ixvodex.fews.castor.kisters;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for Station: its number, names and site as attributes and its Parameter elements.
 */
public class StationDescriptor extends XMLClassDescriptorImpl {
    /**
     * Never assigned, so getNameSpacePrefix returns null.
     */
    private String nsPrefix;
    private String nsURI = "http://www.kisters.de/kml/KISTERSRatingcurveFormat";
    private String xmlName = "Station";
    private XMLFieldDescriptor identity;

    public StationDescriptor() {
        // Sequence compositor: the attributes are described first, then the Parameter list.
        this.setCompositorAsSequence();
        XMLFieldDescriptorImpl desc;
        { //-- _number
            // Number is read as a String, so a value such as 007 keeps its leading zeros.
            desc = new XMLFieldDescriptorImpl(String.class, "_number", "Number", NodeType.Attribute);
            desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(Station::getNumber, Station::setNumber));
            // Immutable because each String attribute is set whole through its setter.
            desc.setImmutable(true);
            this.addFieldDescriptor(desc);
            desc.setValidator(new FieldValidator());
        }
        { //-- _name
            desc = new XMLFieldDescriptorImpl(String.class, "_name", "Name", NodeType.Attribute);
            desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(Station::getName, Station::setName));
            desc.setImmutable(true);
            this.addFieldDescriptor(desc);
            desc.setValidator(new FieldValidator());
        }
        { //-- _longName
            desc = new XMLFieldDescriptorImpl(String.class, "_longName", "LongName", NodeType.Attribute);
            desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(Station::getLongName, Station::setLongName));
            desc.setImmutable(true);
            this.addFieldDescriptor(desc);
            desc.setValidator(new FieldValidator());
        }
        { //-- _waters
            // Waters and Site are free text, stored exactly as given in the attribute.
            desc = new XMLFieldDescriptorImpl(String.class, "_waters", "Waters", NodeType.Attribute);
            desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(Station::getWaters, Station::setWaters));
            desc.setImmutable(true);
            this.addFieldDescriptor(desc);
            desc.setValidator(new FieldValidator());
        }
        { //-- _site
            desc = new XMLFieldDescriptorImpl(String.class, "_site", "Site", NodeType.Attribute);
            desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(Station::getSite, Station::setSite));
            desc.setImmutable(true);
            this.addFieldDescriptor(desc);
            desc.setValidator(new FieldValidator());
        }
        { //-- _siteNumber
            // SiteNumber is also kept as a String rather than parsed as a number.
            desc = new XMLFieldDescriptorImpl(String.class, "_siteNumber", "SiteNumber", NodeType.Attribute);
            desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(Station::getSiteNumber, Station::setSiteNumber));
            desc.setImmutable(true);
            this.addFieldDescriptor(desc);
            desc.setValidator(new FieldValidator());
        }
        { //-- _parameterList
            desc = new XMLFieldDescriptorImpl(Parameter.class, "_parameterList", "Parameter", NodeType.Element);
            // Each Parameter is created with Parameter::new and appended through addParameter, and
            // getParameter returns them when writing.
            desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<Station, Parameter>(Station::getParameter, Station::addParameter, Parameter::new));
            desc.setNameSpaceURI("http://www.kisters.de/kml/KISTERSRatingcurveFormat");
            // Multivalued, so a Station can hold several Parameter elements.
            desc.setMultivalued(true);
            this.addFieldDescriptor(desc);
            desc.setValidator(new FieldValidator());
        }
    }

    public AccessMode getAccessMode(
    ) {
        return null;
    }

    public ClassDescriptor getExtends(
    ) {
        return null;
    }

    /**
     * identity is never assigned, so this returns null.
     */
    public FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass(
    ) {
        return Station.class;
    }

    public String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    public String getNameSpaceURI(
    ) {
        return nsURI;
    }

    /**
     * The descriptor serves as its own TypeValidator.
     */
    @Override
    public TypeValidator getValidator(
    ) {
        return this;
    }

    public String getXMLName(
    ) {
        return xmlName;
    }

}
