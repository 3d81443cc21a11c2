package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

/**
 * Class ValueAttributeMapComplexTypeDescriptor.
 *
 */
public class ValueAttributeMapComplexTypeDescriptor extends XMLClassDescriptorImpl {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "ValueAttributeMapComplexType";
    private XMLFieldDescriptor identity;


    //----------------/
    //- Constructors -/
    //----------------/

    public ValueAttributeMapComplexTypeDescriptor() {
        // Describes ValueAttributeMapComplexType. It has a required id attribute of 1 to 64
        // characters, followed by one or more attributes elements.
        super();
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ValueAttributeMapComplexType::getId, ValueAttributeMapComplexType::setId));
        // id is required both on the descriptor and through minOccurs 1 on its validator. Keep the
        // two in step.
        desc.setRequired(true);
        this.addFieldDescriptor(desc);

        //-- validation code for: _id
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            fieldValidator.setValidator(typeValidator);
            // An empty id fails the minimum length of 1. An id of 65 or more characters fails the
            // maximum.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            // With "preserve", surrounding spaces are part of the id and count toward its length.
            typeValidator.setWhiteSpace("preserve");
        }
        desc.setValidator(fieldValidator);
        //-- initialize element descriptors

        //-- _attributesList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AttributesComplexType.class, "_attributesList", "attributes", org.exolab.castor.xml.NodeType.Element);
        // Each attributes element is created with AttributesComplexType::new and appended through
        // addAttributes. getAttributes supplies the list when marshaling.
        desc.setHandler(new XmlListFieldHandler<ValueAttributeMapComplexType, nl.ixvodex.fews.castor.AttributesComplexType>(ValueAttributeMapComplexType::getAttributes, ValueAttributeMapComplexType::addAttributes, AttributesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // At least one attributes element is required, through both this flag and minOccurs 1
        // below. A map with no entries fails validation.
        desc.setRequired(true);
        desc.setMultivalued(true);
        this.addFieldDescriptor(desc);

        //-- validation code for: _attributesList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    @Override
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the extends of this class.
     */
    @Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never assigned, so this always returns null, even though the type carries an
        // id attribute.
        return identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    @Override
	public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ValueAttributeMapComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
	public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
	public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
	public TypeValidator getValidator() {
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    @Override
	public java.lang.String getXMLName() {
        return xmlName;
    }

}
