/*
 * Tells Castor how ColumnMetaDataComplexType maps to XML. The constructor links the
 * ColumnIdsComplexType descriptor as its parent without flattening and sets the namespace URI and
 * element name. It then registers two attribute descriptors, each with a getter/setter handler and
 * a field validator. Marshalling, unmarshalling and Validator runs on ColumnMetaDataComplexType
 * consult these descriptors, and the overridden getters report the stored name, namespace and Java
 * class back to Castor.
 */
package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class ColumnMetaDataComplexTypeDescriptor.
 */
public class ColumnMetaDataComplexTypeDescriptor extends ColumnIdsComplexTypeDescriptor {

    /**
     * Field nsPrefix
     */
    private String nsPrefix;

    /**
     * Field nsURI
     */
    private String nsURI;

    /**
     * Field xmlName
     */
    private String xmlName;

    /**
     * Field identity
     */
    private XMLFieldDescriptor identity;

    @SuppressWarnings("unchecked")
	public ColumnMetaDataComplexTypeDescriptor() {
        super();
		// Links the parent type's descriptor instead of copying its fields into this one, so
		// inherited fields stay described by ColumnIdsComplexTypeDescriptor.
		setExtendsWithoutFlatten(new ColumnIdsComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews/PI";
        xmlName = "ColumnMetaDataComplexType";
		org.exolab.castor.mapping.FieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;
		//-- _id
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", NodeType.Attribute);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(ColumnMetaDataComplexType::getId, ColumnMetaDataComplexType::setId);
        desc.setHandler(handler);
        addFieldDescriptor(desc);
		fieldValidator = new FieldValidator();
		{ //-- local scope
		  org.exolab.castor.xml.validators.StringValidator typeValidator;
		  typeValidator = new org.exolab.castor.xml.validators.StringValidator();
		  // preserve keeps the attribute's whitespace exactly as read, so leading or trailing
		  // spaces are not stripped before validation.
		  typeValidator.setWhiteSpace("preserve");
		  fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _type
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.types.ValueTypeEnumStringType.class, "_type", "type", NodeType.Attribute);
        handler = new XmlFieldGetterSetter(ColumnMetaDataComplexType::getType, ColumnMetaDataComplexType::setType);
        // EnumFieldHandler wraps the getter/setter handler so that the attribute text is converted
        // to and from a ValueTypeEnumStringType value.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.pi.types.ValueTypeEnumStringType.class, handler));
        desc.setImmutable(true);
        addFieldDescriptor(desc);
		// This FieldValidator gets no type validator, unlike the one for id, so no per-value check
		// is configured here for type.
		desc.setValidator(new FieldValidator());
    } //-- nl.ixvodex.fews.castor.pi.ColumnMetaDataComplexTypeDescriptor()

    @Override
	public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    @Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        return super.getExtends();
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    @Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        
        // identity is never assigned in this class, so this always falls back to the parent
        // descriptor's identity.
        if (identity == null) {
            return super.getIdentity();
        }
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    @Override
	public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.pi.ColumnMetaDataComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    @Override
	public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned in this class, so this returns null.
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    @Override
	public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    @Override
	public TypeValidator getValidator(
    ) {
        // The descriptor itself serves as the type validator, so validation runs through the field
        // validators registered in the constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    @Override
	public java.lang.String getXMLName(
    ) {
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
