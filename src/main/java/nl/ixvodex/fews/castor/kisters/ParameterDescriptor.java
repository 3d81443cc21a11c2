/*
 * Tells Castor how a Parameter is read from and written to XML. Name and LongName are attributes,
 * followed by repeatable Rc and Periods elements in the Kisters namespace. Each field descriptor
 * pairs an XML name with method references on Parameter, which Castor calls to get, set or add
 * values. The remaining methods return fixed answers Castor asks for.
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
 * Castor descriptor for Parameter: its name (Q or H) and long name and its Rc and Periods elements.
 */
public class ParameterDescriptor extends XMLClassDescriptorImpl {
    /**
     * Never assigned, so no namespace prefix is chosen here.
     */
    private String nsPrefix;
    private String nsURI = "http://www.kisters.de/kml/KISTERSRatingcurveFormat";
    private String xmlName = "Parameter";
    private XMLFieldDescriptor identity;

    public ParameterDescriptor() {
        // Sequence compositor: child fields are described in declaration order, with Rc before
        // Periods.
        this.setCompositorAsSequence();
        XMLFieldDescriptorImpl desc;
        { //-- _name
            // No namespace URI is set for the attribute fields, only for the element fields below.
            desc = new XMLFieldDescriptorImpl(String.class, "_name", "Name", NodeType.Attribute);
            desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(Parameter::getName, Parameter::setName));
            // Marked immutable because the String value is set whole through setName.
            desc.setImmutable(true);
            this.addFieldDescriptor(desc);
            desc.setValidator(new FieldValidator());
        }
        { //-- _longName
            desc = new XMLFieldDescriptorImpl(String.class, "_longName", "LongName", NodeType.Attribute);
            desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(Parameter::getLongName, Parameter::setLongName));
            desc.setImmutable(true);
            this.addFieldDescriptor(desc);
            desc.setValidator(new FieldValidator());
        }
        { //-- _rcList
            desc = new XMLFieldDescriptorImpl(Rc.class, "_rcList", "Rc", NodeType.Element);
            // Each Rc element is created with Rc::new and appended through addRc, and getRc
            // returns the collected curves for writing.
            desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<Parameter, Rc>(Parameter::getRc, Parameter::addRc, Rc::new));
            desc.setNameSpaceURI("http://www.kisters.de/kml/KISTERSRatingcurveFormat");
            desc.setMultivalued(true);
            this.addFieldDescriptor(desc);
            desc.setValidator(new FieldValidator());
        }
        { //-- _periodsList
            // Periods are handled the same way as Rc, as a second multivalued list on Parameter.
            desc = new XMLFieldDescriptorImpl(Periods.class, "_periodsList", "Periods", NodeType.Element);
            desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<Parameter, Periods>(Parameter::getPeriods, Parameter::addPeriods, Periods::new));
            desc.setNameSpaceURI("http://www.kisters.de/kml/KISTERSRatingcurveFormat");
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
     * identity is never assigned, so this returns null and no field identifies a Parameter.
     */
    public FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass(
    ) {
        return Parameter.class;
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
     * Validation goes through this descriptor itself, which XMLClassDescriptorImpl allows as a
     * TypeValidator.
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
