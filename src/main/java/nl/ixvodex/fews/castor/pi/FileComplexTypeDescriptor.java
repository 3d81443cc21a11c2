package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for FileComplexType: a choice of grid file elements, here pcrgrid.
 */
public class FileComplexTypeDescriptor extends XMLClassDescriptorImpl {

    public FileComplexTypeDescriptor() {
        super();
        setCompositorAsChoice();
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(Pcrgrid.class, "_pcrgrid", "pcrgrid", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(FileComplexType::getPcrgrid, FileComplexType::setPcrgrid, Pcrgrid::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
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
        return null;
    }

    @Override
    public Class getJavaClass() {
        return FileComplexType.class;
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
        return "FileComplexType";
    }
}
