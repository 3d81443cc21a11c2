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
 * Descriptor mapping AttributeTextContainsComplexType to the XML type of the same name. Both
 * fields are attributes, so no element order applies.
 */
public class AttributeTextContainsComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "AttributeTextContainsComplexType";
    private XMLFieldDescriptor identity;

    public AttributeTextContainsComplexTypeDescriptor() {
        super();
        XMLFieldDescriptorImpl desc = null;
        FieldValidator fieldValidator = null;
        // -- initialize attribute descriptors
        
        //-- _id
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", NodeType.Attribute);
        // String values are immutable, so the handler replaces the value through the setter rather
        // than changing it in place.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(
                nl.ixvodex.fews.castor.AttributeTextContainsComplexType::getId,
                nl.ixvodex.fews.castor.AttributeTextContainsComplexType::setId));
        // Required: a missing id attribute fails validation.
        desc.setRequired(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _id
        fieldValidator = new FieldValidator();
        { //-- local scope
            // minOccurs 1 repeats the required rule at field-validator level.
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Length bounds are 1 to 64, so id="" fails and a 65-character id also fails.
            typeValidator.setMinLength( 1 );
            typeValidator.setMaxLength( 64 );
            // Whitespace is preserved, so leading or trailing spaces stay in the value and count
            // toward the 64-character limit.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _contains
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_contains", "contains", NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(
                nl.ixvodex.fews.castor.AttributeTextContainsComplexType::getContains,
                nl.ixvodex.fews.castor.AttributeTextContainsComplexType::setContains));
        // contains must be present, but see the validator below for empty values.
        desc.setRequired(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _contains
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // No length bounds are set, so contains="" passes. Only a missing attribute is
            // rejected.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        
    } //-- nl.ixvodex.fews.castor.AttributeTextContainsComplexTypeDescriptor()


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
        return nl.ixvodex.fews.castor.AttributeTextContainsComplexType.class;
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
        // Returns this descriptor, so the field validators above carry all the rules for this
        // type.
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
