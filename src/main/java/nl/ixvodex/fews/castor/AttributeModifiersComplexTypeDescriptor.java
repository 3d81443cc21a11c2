package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor that maps AttributeModifiersComplexType to the XML type of the same name in
 * the FEWS namespace. It declares three repeatable child elements and no attributes.
 */
public class AttributeModifiersComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "AttributeModifiersComplexType";
    private XMLFieldDescriptor identity;

    public AttributeModifiersComplexTypeDescriptor() {
        super();
        // The children form a sequence, so the order of the addFieldDescriptor calls below sets
        // the element order: sharedLocationAttributeModifiers, then locationAttributeModifier,
        // then shiftDateTimeModifier. Reordering these blocks changes the expected XML.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc = null;
        FieldValidator fieldValidator = null;
        
        // -- initialize element descriptors
        
        //-- _sharedLocationAttributeModifiersList
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SharedLocationAttributeModifiersComplexType.class, "_sharedLocationAttributeModifiersList", "sharedLocationAttributeModifiers", NodeType.Element);
        // The list handler reads the list through the getter and appends each unmarshalled element
        // through the add method. The constructor reference creates a fresh object for every
        // occurrence.
        desc.setHandler(new XmlListFieldHandler<nl.ixvodex.fews.castor.AttributeModifiersComplexType, nl.ixvodex.fews.castor.SharedLocationAttributeModifiersComplexType>(
                nl.ixvodex.fews.castor.AttributeModifiersComplexType::getSharedLocationAttributeModifiers,
                nl.ixvodex.fews.castor.AttributeModifiersComplexType::addSharedLocationAttributeModifiers,
                nl.ixvodex.fews.castor.SharedLocationAttributeModifiersComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued lets the element repeat. Each occurrence is appended rather than replacing
        // the previous one.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _sharedLocationAttributeModifiersList
        fieldValidator = new FieldValidator();
        { //-- local scope
            // Zero occurrences are allowed, so an empty list validates. No maximum is set, so any
            // count is accepted.
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _locationAttributeModifierList
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LocationAttributeModifierComplexType.class, "_locationAttributeModifierList", "locationAttributeModifier", NodeType.Element);
        desc.setHandler(new XmlListFieldHandler<nl.ixvodex.fews.castor.AttributeModifiersComplexType, nl.ixvodex.fews.castor.LocationAttributeModifierComplexType>(
                nl.ixvodex.fews.castor.AttributeModifiersComplexType::getLocationAttributeModifier,
                nl.ixvodex.fews.castor.AttributeModifiersComplexType::addLocationAttributeModifier,
                nl.ixvodex.fews.castor.LocationAttributeModifierComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _locationAttributeModifierList
        fieldValidator = new FieldValidator();
        { //-- local scope
            // As above, locationAttributeModifier may be absent or repeated without limit.
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _shiftDateTimeModifierList
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ShiftDateTimeLocationAttributeModifierComplexType.class, "_shiftDateTimeModifierList", "shiftDateTimeModifier", NodeType.Element);
        desc.setHandler(new XmlListFieldHandler<nl.ixvodex.fews.castor.AttributeModifiersComplexType, nl.ixvodex.fews.castor.ShiftDateTimeLocationAttributeModifierComplexType>(
                nl.ixvodex.fews.castor.AttributeModifiersComplexType::getShiftDateTimeModifier,
                nl.ixvodex.fews.castor.AttributeModifiersComplexType::addShiftDateTimeModifier,
                nl.ixvodex.fews.castor.ShiftDateTimeLocationAttributeModifierComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _shiftDateTimeModifierList
        fieldValidator = new FieldValidator();
        { //-- local scope
            // shiftDateTimeModifier is optional and unbounded as well.
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.AttributeModifiersComplexTypeDescriptor()


    /**
     * Method getAccessMode.
     * @return the access mode specified for this class.
     */
    @Override()
    public AccessMode getAccessMode(
    ) {
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends.
     * @return the extended class
     */
    @Override()
    public ClassDescriptor getExtends(
    ) {
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity.
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override()
    public FieldDescriptor getIdentity(
    ) {
        // identity is never assigned in this class, so this always returns null and the type has
        // no identity field.
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * @return the Java class represented by this descriptor.
     */
    @Override()
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.AttributeModifiersComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so no fixed prefix is supplied and the namespace URI alone
        // identifies the elements.
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI.
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator.
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override()
    public TypeValidator getValidator(
    ) {
        // The descriptor is its own type validator, so validation runs the field validators
        // registered in the constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     * @return the XML Name for the Class being described.
     */
    @Override()
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
