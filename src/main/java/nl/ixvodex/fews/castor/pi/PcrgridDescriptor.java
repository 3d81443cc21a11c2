/*
 * Maps Pcrgrid to a pcrgrid element in the PI namespace with one attribute, file, which must be
 * present. The descriptor returns itself as its type validator, so validation runs through this
 * descriptor and the field validator set on file.
 */
package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for Pcrgrid: the required attribute file.
 */
public class PcrgridDescriptor extends XMLClassDescriptorImpl {

    public PcrgridDescriptor() {
        super();
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(String.class, "_file", "file", NodeType.Attribute);
        desc.setHandler(new XmlFieldGetterSetter(Pcrgrid::getFile, Pcrgrid::setFile));
        desc.setImmutable(true);
        desc.setRequired(true);
        addFieldDescriptor(desc);
        // The validator is attached after addFieldDescriptor; it still applies because desc is the
        // same object that was added.
        FieldValidator fieldValidator = new FieldValidator();
        // MinOccurs 1 matches setRequired(true) above, so a pcrgrid without file counts as too few
        // occurrences.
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
        return Pcrgrid.class;
    }

    @Override
    public String getNameSpaceURI() {
        return "http://www.ixvodex.nl/fews/PI";
    }

    @Override
    public TypeValidator getValidator() {
        return this;
    }

    @Override
    public String getXMLName() {
        return "pcrgrid";
    }
}
