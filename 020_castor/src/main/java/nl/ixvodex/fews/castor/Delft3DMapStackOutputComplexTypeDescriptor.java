package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Descriptor for Delft3DMapStackOutputComplexType. Because of the sequence compositor,
 * formatForPart must come before any map elements.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class Delft3DMapStackOutputComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "Delft3DMapStackOutputComplexType";
    private XMLFieldDescriptor identity;

    public Delft3DMapStackOutputComplexTypeDescriptor() {
        super();
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;
        // formatForPart is optional. Its text is converted to a MapFileFormatEnumStringType value.
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.MapFileFormatEnumStringType.class, "_formatForPart", "formatForPart", NodeType.Element);
        handler = (new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.MapFileFormatEnumStringType.class, (new XmlFieldGetterSetter(Delft3DMapStackOutputComplexType::getFormatForPart, Delft3DMapStackOutputComplexType::setFormatForPart))));
        desc.setHandler(handler);
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        // Each "map" element is read into a new Delft3DMapStackComplexType and appended through
        // addMap. getMap supplies the values to write.
        desc = new XMLFieldDescriptorImpl(Delft3DMapStackComplexType.class, "_mapList", "map", NodeType.Element);
        handler = (new XmlListFieldHandler<Delft3DMapStackOutputComplexType, Delft3DMapStackComplexType>(Delft3DMapStackOutputComplexType::getMap, Delft3DMapStackOutputComplexType::addMap, Delft3DMapStackComplexType::new));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        // minOccurs 0: an output block with no map elements is valid.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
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
        return Delft3DMapStackOutputComplexType.class;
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
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
}
