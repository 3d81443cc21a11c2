package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Descriptor for AttributeTextEqualsComplexType: two required string attributes and one optional
 * boolean attribute.
 */
public class AttributeTextEqualsComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "AttributeTextEqualsComplexType";
    private XMLFieldDescriptor identity;

    public AttributeTextEqualsComplexTypeDescriptor() {
        super();
        XMLFieldDescriptorImpl desc = null;
        FieldValidator fieldValidator = null;
        // -- initialize attribute descriptors
        
        //-- _id
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", NodeType.Attribute);
        // Strings are immutable, so the value is replaced through setId rather than changed in
        // place.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(
                nl.ixvodex.fews.castor.AttributeTextEqualsComplexType::getId,
                nl.ixvodex.fews.castor.AttributeTextEqualsComplexType::setId));
        // A missing id attribute fails validation.
        desc.setRequired(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _id
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Length must be 1 to 64: an empty id and a 65-character id are both rejected.
            typeValidator.setMinLength( 1 );
            typeValidator.setMaxLength( 64 );
            // Whitespace is preserved, so spaces around the id are kept and counted in its length.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _equals
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_equals", "equals", NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(
                nl.ixvodex.fews.castor.AttributeTextEqualsComplexType::getEquals,
                nl.ixvodex.fews.castor.AttributeTextEqualsComplexType::setEquals));
        // equals must be present as an attribute.
        desc.setRequired(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _equals
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Without length bounds, equals="" is valid. Only a missing attribute is rejected.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _modifierDependent
        desc = new XMLFieldDescriptorImpl(Boolean.TYPE, "_modifierDependent", "modifierDependent", NodeType.Attribute);
        // The optional primitive handler uses hasModifierDependent to decide whether the attribute
        // exists and deleteModifierDependent to clear it. The bean relies on its has flag for
        // absence, so all four references must stay in place.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(
                nl.ixvodex.fews.castor.AttributeTextEqualsComplexType::getModifierDependent,
                nl.ixvodex.fews.castor.AttributeTextEqualsComplexType::hasModifierDependent,
                nl.ixvodex.fews.castor.AttributeTextEqualsComplexType::setModifierDependent,
                nl.ixvodex.fews.castor.AttributeTextEqualsComplexType::deleteModifierDependent
));
        // No setRequired call, so the attribute may be omitted.
        addFieldDescriptor(desc);
        
        //-- validation code for: _modifierDependent
        fieldValidator = new FieldValidator();
        { //-- local scope
            // Only the boolean value type is checked. With no minOccurs set, an absent attribute
            // passes.
            org.exolab.castor.xml.validators.BooleanValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        
    } //-- nl.ixvodex.fews.castor.AttributeTextEqualsComplexTypeDescriptor()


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
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * @return the Java class represented by this descriptor.
     */
    @Override()
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.AttributeTextEqualsComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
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
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     * @return the XML Name for the Class being described.
     */
    @Override()
    public java.lang.String getXMLName(
    ) {
        // Element and type name used when marshalling and matching this descriptor.
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
