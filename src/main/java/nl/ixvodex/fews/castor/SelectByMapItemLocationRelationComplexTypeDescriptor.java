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
import org.exolab.castor.xml.validators.StringValidator;

/**
 *
 * Class SelectByMapItemLocationRelationComplexTypeDescriptor.
 * 
 */
@SuppressWarnings("serial")
public class SelectByMapItemLocationRelationComplexTypeDescriptor extends XMLClassDescriptorImpl  {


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
    private java.lang.String xmlName = "SelectByMapItemLocationRelationComplexType";


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectByMapItemLocationRelationComplexTypeDescriptor() {
        super();
        // Sequence compositor: description, relationId and locationId must appear in that order,
        // which is set by the order of the addFieldDescriptor calls.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl  temp     = null;
        FieldValidator       fieldValidator = null;

        //-- _description
        temp = new XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", NodeType.Element);
        // A String cannot be filled in place, so each parsed value is handed whole to the setter.
        temp.setImmutable(true);
        temp.setHandler(new XmlFieldGetterSetter(SelectByMapItemLocationRelationComplexType::getDescription,
                SelectByMapItemLocationRelationComplexType::setDescription));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // description is optional because it has neither a required flag nor a minimum occurrence.
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _description
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            // Minimum length is 1 and whitespace is preserved, so "" fails while " " passes with
            // length 1.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);

        //-- _relationId
        temp = new XMLFieldDescriptorImpl(java.lang.String.class, "_relationId", "relationId", NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(new XmlFieldGetterSetter(SelectByMapItemLocationRelationComplexType::getRelationId,
                SelectByMapItemLocationRelationComplexType::setRelationId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // relationId must occur exactly once. setRequired marks it, and the validator's minimum
        // occurrence enforces the count.
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _relationId
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            // An empty relationId is rejected even though the element itself is present.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);

        //-- _locationId
        temp = new XMLFieldDescriptorImpl(java.lang.String.class, "_locationId", "locationId", NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(new XmlFieldGetterSetter(SelectByMapItemLocationRelationComplexType::getLocationId,
                SelectByMapItemLocationRelationComplexType::setLocationId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // locationId must occur exactly once, just like relationId.
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _locationId
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            // An empty locationId is rejected even though the element itself is present.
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
        return nl.ixvodex.fews.castor.SelectByMapItemLocationRelationComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this is always null.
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
