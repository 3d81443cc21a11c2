/*
 * Maps a rating curve, Rc, between XML and the Rc class for Castor. It has five string attributes
 * (name, comment, source unit, source parameter name and destination unit), one Validities element
 * and any number of Version elements. The constructor registers one field descriptor per item,
 * each tied to Rc's own getter and setter, or getter and adder. Elements carry the Kisters
 * namespace, while no namespace is set on the attributes.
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
 * Castor descriptor for Rc (one rating curve): its name, comment and units, its Validities and its Version elements.
 */
public class RcDescriptor extends XMLClassDescriptorImpl {
    /**
     * Never assigned, so getNameSpacePrefix returns null.
     */
    private String nsPrefix;
    private String nsURI = "http://www.kisters.de/kml/KISTERSRatingcurveFormat";
    private String xmlName = "Rc";
    private XMLFieldDescriptor identity;

    public RcDescriptor() {
        // Sequence compositor: fields are registered in the order attributes, Validities, then
        // Version.
        this.setCompositorAsSequence();
        XMLFieldDescriptorImpl desc;
        { //-- _name
            // Attributes are plain strings, marked immutable because each value is set whole
            // through its setter.
            desc = new XMLFieldDescriptorImpl(String.class, "_name", "Name", NodeType.Attribute);
            desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(Rc::getName, Rc::setName));
            desc.setImmutable(true);
            this.addFieldDescriptor(desc);
            desc.setValidator(new FieldValidator());
        }
        { //-- _comment
            desc = new XMLFieldDescriptorImpl(String.class, "_comment", "Comment", NodeType.Attribute);
            desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(Rc::getComment, Rc::setComment));
            desc.setImmutable(true);
            this.addFieldDescriptor(desc);
            desc.setValidator(new FieldValidator());
        }
        { //-- _srcUnit
            // The source unit, source parameter name and destination unit follow the same pattern.
            // They are kept as text, with no unit checks or conversion in this descriptor.
            desc = new XMLFieldDescriptorImpl(String.class, "_srcUnit", "SrcUnit", NodeType.Attribute);
            desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(Rc::getSrcUnit, Rc::setSrcUnit));
            desc.setImmutable(true);
            this.addFieldDescriptor(desc);
            desc.setValidator(new FieldValidator());
        }
        { //-- _srcParaName
            desc = new XMLFieldDescriptorImpl(String.class, "_srcParaName", "SrcParaName", NodeType.Attribute);
            desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(Rc::getSrcParaName, Rc::setSrcParaName));
            desc.setImmutable(true);
            this.addFieldDescriptor(desc);
            desc.setValidator(new FieldValidator());
        }
        { //-- _dstUnit
            desc = new XMLFieldDescriptorImpl(String.class, "_dstUnit", "DstUnit", NodeType.Attribute);
            desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(Rc::getDstUnit, Rc::setDstUnit));
            desc.setImmutable(true);
            this.addFieldDescriptor(desc);
            desc.setValidator(new FieldValidator());
        }
        { //-- _validities
            desc = new XMLFieldDescriptorImpl(Validities.class, "_validities", "Validities", NodeType.Element);
            // Validities is not marked multivalued, so it is a single object held through
            // getValidities and setValidities. Validities::new gives Castor a fresh instance to
            // fill while unmarshalling.
            desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(Rc::getValidities, Rc::setValidities, Validities::new));
            desc.setNameSpaceURI("http://www.kisters.de/kml/KISTERSRatingcurveFormat");
            this.addFieldDescriptor(desc);
            desc.setValidator(new FieldValidator());
        }
        { //-- _versionList
            desc = new XMLFieldDescriptorImpl(Version.class, "_versionList", "Version", NodeType.Element);
            // Versions form a list: each Version is created with Version::new and appended through
            // addVersion, and getVersion returns them for writing.
            desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<Rc, Version>(Rc::getVersion, Rc::addVersion, Version::new));
            desc.setNameSpaceURI("http://www.kisters.de/kml/KISTERSRatingcurveFormat");
            // Multivalued, so one Rc can hold several Version elements.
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
     * identity is never assigned, so this returns null and no field serves as the key of an Rc.
     */
    public FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass(
    ) {
        return Rc.class;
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
     * The descriptor validates its own instances as a TypeValidator.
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
