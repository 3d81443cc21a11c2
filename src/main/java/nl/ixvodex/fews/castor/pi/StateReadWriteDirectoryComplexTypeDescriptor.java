/*
 * Tells Castor how StateReadWriteDirectoryComplexType maps to XML. The type attribute is an
 * enumeration handled by EnumFieldHandler, followed by readLocation and writeLocation as an
 * ordered sequence of string elements in the PI namespace. All three fields are required with
 * minOccurs 1, so validation through getValidator rejects an entry missing any of them.
 * StateComplexTypeDescriptor uses the bean class for its repeated stateLoc elements.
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
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class StateReadWriteDirectoryComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews/PI";
    private String xmlName = "StateReadWriteDirectoryComplexType";
    private XMLFieldDescriptor identity;

    public StateReadWriteDirectoryComplexTypeDescriptor() {
        // With a sequence compositor, readLocation must come before writeLocation because they are
        // added in that order.
        setCompositorAsSequence();
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        org.exolab.castor.xml.TypeValidator typeValidator = null;

        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.pi.types.StateReadWriteDirectoryComplexTypeTypeType.class,
                "_type", "type", org.exolab.castor.xml.NodeType.Attribute);
        // The get/set pair works on the enumeration itself; EnumFieldHandler converts between it
        // and the attribute text.
        XmlFieldGetterSetter getSet = new XmlFieldGetterSetter(StateReadWriteDirectoryComplexType::getType,
                StateReadWriteDirectoryComplexType::setType);
        desc.setHandler(new EnumFieldHandler(
                nl.ixvodex.fews.castor.pi.types.StateReadWriteDirectoryComplexTypeTypeType.class,
                getSet));
        desc.setImmutable(true);
        // A required attribute with minOccurs 1: an entry without a type fails validation.
        desc.setRequired(true);
        addFieldDescriptor(desc);
        org.exolab.castor.xml.FieldValidator _typeFV = new FieldValidator();
        _typeFV.setMinOccurs(1);
        desc.setValidator(_typeFV);

        desc = new XMLFieldDescriptorImpl(String.class, "_readLocation", "readLocation",
                org.exolab.castor.xml.NodeType.Element);
        // The location fields use a handler with a String::new factory and get no StringValidator,
        // so no whitespace rule is applied to their text.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(StateReadWriteDirectoryComplexType::getReadLocation,
                StateReadWriteDirectoryComplexType::setReadLocation, String::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        FieldValidator _readLocationFV = new FieldValidator();
        _readLocationFV.setMinOccurs(1);
        desc.setValidator(_readLocationFV);

        desc = new XMLFieldDescriptorImpl(String.class, "_writeLocation",
                "writeLocation", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(StateReadWriteDirectoryComplexType::getWriteLocation,
                StateReadWriteDirectoryComplexType::setWriteLocation, String::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        // writeLocation is required like readLocation, so an entry must name both directories to
        // validate.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        FieldValidator _writeLocationFV = new FieldValidator();
        _writeLocationFV.setMinOccurs(1);
        desc.setValidator(_writeLocationFV);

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
        return nl.ixvodex.fews.castor.pi.StateReadWriteDirectoryComplexType.class;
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
        // The descriptor acts as its own TypeValidator and checks the three required fields.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
