/*
 * Tells Castor how to map AttributesSequence to XML: a sequence holding one repeated "attribute"
 * element in the fews namespace, read and written through the sequence's getAttribute and
 * addAttribute methods. Namespace URI, prefix and XML name are kept in this class's own fields,
 * which its overridden getters return.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AttributesSequenceDescriptor.
 * 
 * Describes the sequence elements of AttributesSequence for castor, one field per element.
 */
public class AttributesSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public AttributesSequenceDescriptor() {
        super();
        // Stored locally because the overridden getNameSpaceURI returns this field.
        nsURI = "http://www.ixvodex.nl/fews";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // Declares a sequence compositor, so child elements are matched in the order their
        // descriptors are added.
        setCompositorAsSequence();
        //-- _attributeList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AttributeComplexType.class, "_attributeList", "attribute", org.exolab.castor.xml.NodeType.Element);
        // Reads the list through getAttribute and adds each parsed element through addAttribute;
        // the AttributeComplexType constructor reference supplies a new instance for each element.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<AttributesSequence, nl.ixvodex.fews.castor.AttributeComplexType>(AttributesSequence::getAttribute, AttributesSequence::addAttribute, nl.ixvodex.fews.castor.AttributeComplexType::new));
        // Lets the "attribute" element repeat, with each occurrence becoming one list entry.
        temp.setMultivalued(true);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        // A default FieldValidator with no constraints set here; it is attached to the same
        // descriptor object that was already added, so setting it after addFieldDescriptor still
        // applies.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
    }


      //-----------/
     //- Methods -/
    //-----------/

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null: no access mode is declared.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.AttributesSequence.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor itself serves as the type validator for AttributesSequence.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
