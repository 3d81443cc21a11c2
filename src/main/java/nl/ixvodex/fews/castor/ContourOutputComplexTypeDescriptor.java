/*
 * Tells Castor how ContourOutputComplexType maps to XML: a single required filename string element
 * in the namespace held by NS. The constructor only builds that field, and the overridden getters
 * return the class's XML name, namespace, Java class and validator directly.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for ContourOutputComplexType: the name of the PI polygons file
 * (required); the shape file gets the same name without extension.
 */
public class ContourOutputComplexTypeDescriptor extends XMLClassDescriptorImpl {

    /**
     * Shared by the field and by getNameSpaceURI, so the element and the class always use the same
     * namespace.
     */
    private static final String NS = "http://www.ixvodex.nl/fews";

    public ContourOutputComplexTypeDescriptor() {
        super();
        // With only one field, the sequence compositor simply fixes filename as the sole child
        // element.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc;

        desc = new XMLFieldDescriptorImpl(String.class, "_filename", "filename", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetter(ContourOutputComplexType::getFilename, ContourOutputComplexType::setFilename));
        desc.setImmutable(true);
        desc.setNameSpaceURI(NS);
        desc.setMultivalued(false);
        // Marks filename as required, so an element without it does not count as complete.
        desc.setRequired(true);
        addFieldDescriptor(desc);
        FieldValidator filenameValidator = new FieldValidator();
        // A minimum of one occurrence makes validation fail when filename is absent.
        filenameValidator.setMinOccurs(1);
        desc.setValidator(filenameValidator);
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        // Returns null because no field of this class serves as an identity.
        return null;
    }

    @Override
    public Class getJavaClass() {
        return ContourOutputComplexType.class;
    }

    @Override
    public String getNameSpaceURI() {
        // The constructor sets no namespace, so this override is what supplies it.
        return NS;
    }

    @Override
    public TypeValidator getValidator() {
        // The descriptor is its own type validator and checks the field validators set up in the
        // constructor.
        return this;
    }

    @Override
    public String getXMLName() {
        // The constructor does not call setXMLName, so this override supplies the element name.
        return "ContourOutputComplexType";
    }
}
