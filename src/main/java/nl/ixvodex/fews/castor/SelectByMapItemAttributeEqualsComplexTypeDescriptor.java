package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 *
 * Class SelectByMapItemAttributeEqualsComplexTypeDescriptor.
 * 
 */
@SuppressWarnings("serial")
public class SelectByMapItemAttributeEqualsComplexTypeDescriptor extends XMLClassDescriptorImpl  {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field identity.
     */
    private XMLFieldDescriptor identity;

    /**
     * Field nsPrefix.
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    /**
     * Field xmlName.
     */
    private java.lang.String xmlName = "SelectByMapItemAttributeEqualsComplexType";


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectByMapItemAttributeEqualsComplexTypeDescriptor() {
        super();
        // Child elements must appear in the order their descriptors are added below: description,
        // then attributeId, then textEquals. Reordering the addFieldDescriptor calls changes the
        // element order that is accepted.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl  temp     = null;
        FieldValidator       fieldValidator = null;

        //-- _description
        temp = new XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", NodeType.Element);
        // A String cannot be filled in place, so each parsed value is handed whole to the setter.
        temp.setImmutable(true);
        // description has no required flag and no minimum occurrence, so it may be left out. When
        // it is present it must still pass the validator below.
        temp.setHandler(new XmlFieldGetterSetter(SelectByMapItemAttributeEqualsComplexType::getDescription,
                SelectByMapItemAttributeEqualsComplexType::setDescription));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _description
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            // An empty element is rejected. Because whitespace is preserved, a value of two spaces
            // counts as length 2 and passes.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);

        //-- _attributeIdList
        temp = new XMLFieldDescriptorImpl(java.lang.String.class, "_attributeIdList", "attributeId", NodeType.Element);
        temp.setImmutable(true);
        // Each attributeId element is passed to addAttributeId, so repeated elements build up the
        // list in document order instead of replacing one value.
        temp.setHandler(new XmlListFieldHandler<SelectByMapItemAttributeEqualsComplexType, java.lang.String>(SelectByMapItemAttributeEqualsComplexType::getAttributeId,
                SelectByMapItemAttributeEqualsComplexType::addAttributeId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _attributeIdList
        fieldValidator = new FieldValidator();
        // At least one attributeId is needed, and no maximum is set here.
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);

        //-- _textEquals
        temp = new XMLFieldDescriptorImpl(java.lang.String.class, "_textEquals", "textEquals", NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(new XmlFieldGetterSetter(SelectByMapItemAttributeEqualsComplexType::getTextEquals,
                SelectByMapItemAttributeEqualsComplexType::setTextEquals));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // textEquals must be present, and the validator below also refuses an empty value.
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _textEquals
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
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
    public AccessMode getAccessMode(
    ) {
        // Null means no access mode is specified for this class.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended ClassDescriptor
     */
    @Override
    public ClassDescriptor getExtends(
    ) {
        // There is no base type descriptor, so the three fields above are the whole content.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java Class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.SelectByMapItemAttributeEqualsComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this is always null and no fixed prefix is requested.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public TypeValidator getValidator(
    ) {
        // The descriptor acts as its own type validator.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
