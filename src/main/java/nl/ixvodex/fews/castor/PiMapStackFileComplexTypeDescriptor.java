/*
 * Tells Castor how to map PiMapStackFileComplexType to and from XML. The constructor registers
 * five element fields in sequence order, each bound to the bean's getter and setter. The
 * overridden getters give Castor the class, namespace and type name. Namespace and name are kept
 * in this class's own fields rather than set through the inherited setters.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for one mapStackFile element: mapStackXMLFile, gridFilepattern, gridFileType, parameterID and locationID, elements in the fews namespace.
 */
public class PiMapStackFileComplexTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * Never assigned in this class, so getNameSpacePrefix returns null and no prefix comes from
     * here.
     */
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "PiMapStackFileComplexType";
    /**
     * Also never assigned, so getIdentity reports that the type has no identity field.
     */
    private XMLFieldDescriptor identity;

    public PiMapStackFileComplexTypeDescriptor() {
        super();
        // Sequence order means the five elements must appear in the order of the
        // addFieldDescriptor calls below, so moving a block changes the element order Castor
        // expects and writes.
        this.setCompositorAsSequence();
        XMLFieldDescriptorImpl idField;
        idField = new XMLFieldDescriptorImpl(String.class, "_mapStackXMLFile", "mapStackXMLFile", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(PiMapStackFileComplexType::getMapStackXMLFile, PiMapStackFileComplexType::setMapStackXMLFile));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Each of the five elements is marked required, so a mapStackFile missing any one of them
        // fails validation.
        idField.setRequired(true);
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        // The validator is attached after registration, and this still takes effect because
        // idField is the same object that was just registered, until the next line reassigns it.
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_gridFilepattern", "gridFilepattern", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(PiMapStackFileComplexType::getGridFilepattern, PiMapStackFileComplexType::setGridFilepattern));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setRequired(true);
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.GridFileEnumStringType.class, "_gridFileType", "gridFileType", NodeType.Element);
        idField.setImmutable(true);
        // EnumFieldHandler wraps the plain accessors, so the element text is converted to and from
        // GridFileEnumStringType values instead of being passed through as a String.
        idField.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.GridFileEnumStringType.class, new XmlFieldGetterSetter(PiMapStackFileComplexType::getGridFileType, PiMapStackFileComplexType::setGridFileType)));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setRequired(true);
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_parameterID", "parameterID", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(PiMapStackFileComplexType::getParameterID, PiMapStackFileComplexType::setParameterID));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setRequired(true);
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_locationID", "locationID", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(PiMapStackFileComplexType::getLocationID, PiMapStackFileComplexType::setLocationID));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setRequired(true);
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
    }

    @Override
    public AccessMode getAccessMode() {
        // Null, because no access mode is declared for this type.
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        // Null, because this type extends no other described type.
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return this.identity;
    }

    @Override
    public Class getJavaClass() {
        // Castor creates PiMapStackFileComplexType instances from this class when reading.
        return PiMapStackFileComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return this.nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return this.nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        // The descriptor itself serves as the type validator, applying each field's FieldValidator
        // registered in the constructor.
        return this;
    }

    @Override
    public String getXMLName() {
        return this.xmlName;
    }
}
