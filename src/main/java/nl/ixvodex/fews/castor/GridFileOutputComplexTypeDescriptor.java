/*
 * Maps GridFileOutputComplexType to XML as a sequence of a required filename element followed by
 * an optional mapStackFilename element, both strings in the fews namespace. Unlike the other
 * descriptors here, it does not set the XML name and namespace in the constructor. Instead, it
 * overrides getXMLName and getNameSpaceURI to return fixed values. It also overrides getIdentity
 * to report no identity field and getValidator to return the descriptor itself.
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
 * Castor descriptor for GridFileOutputComplexType: the grid file name (required)
 * and the optional name of the PI map stack file that lists the grids.
 */
public class GridFileOutputComplexTypeDescriptor extends XMLClassDescriptorImpl {

    /**
     * A single namespace constant is shared by both fields and by getNameSpaceURI, so changing it
     * here changes the namespace everywhere in this descriptor.
     */
    private static final String NS = "http://www.ixvodex.nl/fews";

    public GridFileOutputComplexTypeDescriptor() {
        super();
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc;

        desc = new XMLFieldDescriptorImpl(String.class, "_filename", "filename", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetter(GridFileOutputComplexType::getFilename, GridFileOutputComplexType::setFilename));
        desc.setImmutable(true);
        desc.setNameSpaceURI(NS);
        desc.setMultivalued(false);
        // filename is required and its validator sets a minimum of one occurrence, so the element
        // must be present.
        desc.setRequired(true);
        addFieldDescriptor(desc);
        FieldValidator filenameValidator = new FieldValidator();
        filenameValidator.setMinOccurs(1);
        desc.setValidator(filenameValidator);

        // mapStackFilename has neither a required flag nor a minimum occurrence, so the element
        // may be left out and the field stays null.
        desc = new XMLFieldDescriptorImpl(String.class, "_mapStackFilename", "mapStackFilename", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetter(GridFileOutputComplexType::getMapStackFilename, GridFileOutputComplexType::setMapStackFilename));
        desc.setImmutable(true);
        desc.setNameSpaceURI(NS);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new FieldValidator());
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        // Returns null: this class has no identity field.
        return null;
    }

    @Override
    public Class getJavaClass() {
        return GridFileOutputComplexType.class;
    }

    @Override
    public String getNameSpaceURI() {
        return NS;
    }

    @Override
    public TypeValidator getValidator() {
        // The descriptor acts as the TypeValidator for the class, because XMLClassDescriptorImpl
        // provides that interface.
        return this;
    }

    @Override
    public String getXMLName() {
        return "GridFileOutputComplexType";
    }
}
