/*
 * Tells Castor how to map AttributesTableSequenceChoiceItem to XML. The constructor marks the type
 * as a choice and then registers two element fields, relation and oneToManyRelation, both of type
 * LocationRelationComplexType, single-valued and in the package namespace. Each field is reached
 * through a handler built from the item's getter and setter plus the LocationRelationComplexType
 * constructor. Each field also gets a FieldValidator with no occurrence limits of its own. The
 * overridden getters report the mapped class and the namespace, and return this descriptor as its
 * own type validator.
 */
package nl.ixvodex.fews.castor;

public class AttributesTableSequenceChoiceItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public AttributesTableSequenceChoiceItemDescriptor() {
        super();

        // Declares the fields as a choice compositor, so the two relation elements are
        // alternatives rather than a sequence.
        this.setCompositorAsChoice();
        java.lang.Object _attributeHandler = null;
        java.lang.Object _attributeAccessor = null;
        org.exolab.castor.xml.FieldValidator _fieldValidator = null;
        org.exolab.castor.xml.TypeValidator _typeValidator = null;

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl relationDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(LocationRelationComplexType.class, "_relation", "relation", org.exolab.castor.xml.NodeType.Element);
        _attributeHandler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AttributesTableSequenceChoiceItem::getRelation, AttributesTableSequenceChoiceItem::setRelation, LocationRelationComplexType::new);
        // The descriptor reads and sets _relation through this handler.
        relationDescriptor.setHandler((org.exolab.castor.mapping.FieldHandler) _attributeHandler);
        relationDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: one relation element maps to the one field.
        relationDescriptor.setMultivalued(false);
        addFieldDescriptor(relationDescriptor);

        //validation code for: relationDescriptor

        _fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // No minimum or maximum is set, so Castor's default occurrence limits apply to this
        // element.
        relationDescriptor.setValidator(_fieldValidator);

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl oneToManyRelationDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(LocationRelationComplexType.class, "_oneToManyRelation", "oneToManyRelation", org.exolab.castor.xml.NodeType.Element);
        _attributeHandler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AttributesTableSequenceChoiceItem::getOneToManyRelation, AttributesTableSequenceChoiceItem::setOneToManyRelation, LocationRelationComplexType::new);
        oneToManyRelationDescriptor.setHandler((org.exolab.castor.mapping.FieldHandler) _attributeHandler);
        oneToManyRelationDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Same single-valued mapping as relation, under the element name oneToManyRelation.
        oneToManyRelationDescriptor.setMultivalued(false);
        addFieldDescriptor(oneToManyRelationDescriptor);

        //validation code for: oneToManyRelationDescriptor

        _fieldValidator = new org.exolab.castor.xml.FieldValidator();
        oneToManyRelationDescriptor.setValidator(_fieldValidator);

    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        // Ties this descriptor to AttributesTableSequenceChoiceItem for marshalling, unmarshalling
        // and validation.
        return AttributesTableSequenceChoiceItem.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        // Namespace for the type as a whole; both field descriptors also set the same URI
        // explicitly.
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor, an XMLClassDescriptorImpl, serves as the TypeValidator for the class
        // itself.
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
