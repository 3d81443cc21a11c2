package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class StartTimeShiftComplexTypeDescriptor.
 */
@SuppressWarnings("unused")
public class StartTimeShiftComplexTypeDescriptor extends XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private String nsPrefix;
    /**
     * Each element is matched by this namespace as well as by its local name. Elements in any
     * other namespace are not read into this type.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "StartTimeShiftComplexType";

    /**
     * This is never assigned, so getIdentity() always returns null and the type has no identity
     * field.
     */
    private XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    @SuppressWarnings("unchecked")
    public StartTimeShiftComplexTypeDescriptor() {
        super();
        // desc and fieldValidator are reused for every field. Each block must finish configuring
        // its descriptor before the next assignment replaces it.
        XMLFieldDescriptorImpl desc=null;
        FieldValidator fieldValidator=null;
        //-- set grouping compositor
        setCompositorAsSequence();
        //-- initialize element descriptors
        
        //-- _locationId
        desc = new XMLFieldDescriptorImpl(String.class, "_locationId", "locationId", NodeType.Element);
        // The String value is replaced as a whole rather than modified in place.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(StartTimeShiftComplexType::getLocationId,
                StartTimeShiftComplexType::setLocationId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // setRequired and setMinOccurs(1) below both make the element mandatory. Keep them in step
        // when changing how often it may occur.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        
        //-- validation code for: _locationId
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        { //-- local scope
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            fieldValidator.setValidator(typeValidator);
            // An empty locationId fails, and so does one of 65 characters. Any length from 1 to 64
            // passes.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            // "preserve" keeps whitespace as written. " H1" and "H1" are different ids, and the
            // leading space counts toward the 64 characters.
            typeValidator.setWhiteSpace("preserve");
        }
        desc.setValidator(fieldValidator);
        
        //-- _parameterId
        desc = new XMLFieldDescriptorImpl(String.class, "_parameterId", "parameterId", NodeType.Element);
        // Same rules as locationId: required, 1 to 64 characters, whitespace preserved.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(StartTimeShiftComplexType::getParameterId,
                StartTimeShiftComplexType::setParameterId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        
        //-- validation code for: _parameterId
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        { //-- local scope
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            fieldValidator.setValidator(typeValidator);
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
        }
        desc.setValidator(fieldValidator);
        
        //-- _relativePeriod
        desc = new XMLFieldDescriptorImpl(RelativePeriodComplexType.class, "_relativePeriod", "relativePeriod", NodeType.Element);
        // The unmarshaller calls RelativePeriodComplexType::new to get an object to fill from the
        // child element, then stores it through setRelativePeriod.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(StartTimeShiftComplexType::getRelativePeriod,
                StartTimeShiftComplexType::setRelativePeriod, RelativePeriodComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        
        //-- validation code for: _relativePeriod
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
    } //-- StartTimeShiftComplexTypeDescriptor()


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
        // Null means this descriptor declares no access mode of its own.
        return null;
    } //-- AccessMode getAccessMode() 

    /**
     * Method getExtends.
     * 
     * @return the extended descriptor
     */
    @Override
    public ClassDescriptor getExtends(
    ) {
        // There is no base-type descriptor, so only the three fields added in the constructor are
        // read and written.
        return null;
    } //-- ClassDescriptor getExtends() 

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
    } //-- FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public Class getJavaClass(
    ) {
        return StartTimeShiftComplexType.class;
    } //-- Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this descriptor fixes no prefix.
        return nsPrefix;
    } //-- String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public String getNameSpaceURI(
    ) {
        return nsURI;
    } //-- String getNameSpaceURI() 

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public TypeValidator getValidator(
    ) {
        // The descriptor itself is the type validator and checks the field validators registered
        // in the constructor.
        return this;
    } //-- TypeValidator getValidator() 

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public String getXMLName(
    ) {
        return xmlName;
    } //-- String getXMLName() 

}
