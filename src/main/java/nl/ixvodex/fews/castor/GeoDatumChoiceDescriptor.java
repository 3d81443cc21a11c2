package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class GeoDatumChoiceDescriptor.
 */
@SuppressWarnings("all")
public class GeoDatumChoiceDescriptor extends XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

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


      //----------------/
     //- Constructors -/
    //----------------/

    public GeoDatumChoiceDescriptor() {
        super();
        // Both elements are in this namespace. nsPrefix stays null.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "geoDatumChoice";
        
        // As a choice, an instance is expected to carry only one of geoDatum or
        // projectionFileAvailable.
        setCompositorAsChoice();
        org.exolab.castor.mapping.FieldHandler handler = null;
        FieldValidator fieldValidator = null;
        XMLFieldDescriptorImpl desc           = null;
        org.exolab.castor.xml.XMLFieldHandler xmlHandler        = null;
        FieldValidator av                 = null;
        //-- initialize element descriptors

        //-- _geoDatum
        desc = new XMLFieldDescriptorImpl(String.class, "_geoDatum", "geoDatum", NodeType.Element);
        // The String value is replaced through the setter, never modified in place.
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(GeoDatumChoice::getGeoDatum, GeoDatumChoice::setGeoDatum);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required and minOccurs 1 apply to this branch when it is the one chosen.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _geoDatum
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            fieldValidator.setValidator(typeValidator);
            // Whitespace in geoDatum is preserved, and no minimum length is set, unlike the id and
            // className fields in this package.
            typeValidator.setWhiteSpace("preserve");
        }
        desc.setValidator(fieldValidator);
        //-- _projectionFileAvailable
        desc = new XMLFieldDescriptorImpl(boolean.class, "_projectionFileAvailable", "projectionFileAvailable", NodeType.Element);
        // The has-method lets Castor tell an unset boolean from an explicit false, which a
        // primitive field cannot show by itself.
        handler = new XmlRequiredPrimitiveFieldGetterSetter(GeoDatumChoice::getProjectionFileAvailable,
                GeoDatumChoice::hasProjectionFileAvailable, GeoDatumChoice::setProjectionFileAvailable);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _projectionFileAvailable
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        { //-- local scope
            // This accepts only XML boolean values for the element.
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.GeoDatumChoiceDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override()
    public AccessMode getAccessMode(
    ) {
        // Null means no access mode of its own is specified.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends.
     * 
     * @return the extended descriptor
     */
    @Override()
    public ClassDescriptor getExtends(
    ) {
        // This type extends no other descriptor, so all of its fields are declared here.
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override()
    public FieldDescriptor getIdentity(
    ) {
        // Identity is never assigned, so this is always null.
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override()
    public Class getJavaClass(
    ) {
        return GeoDatumChoice.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public String getNameSpacePrefix(
    ) {
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override()
    public String getNameSpaceURI(
    ) {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override()
    public TypeValidator getValidator(
    ) {
        // The descriptor is its own validator, checking the field validators set in the
        // constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override()
    public String getXMLName(
    ) {
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
