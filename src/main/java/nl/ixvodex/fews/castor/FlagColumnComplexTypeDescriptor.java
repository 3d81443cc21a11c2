package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class FlagColumnComplexTypeDescriptor.
 */
public class FlagColumnComplexTypeDescriptor extends nl.ixvodex.fews.castor.ColumnComplexTypeDescriptor {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private String nsPrefix;

    private String nsURI;

    private String xmlName;

    private XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public FlagColumnComplexTypeDescriptor() {
        super();
        // The base descriptor is linked rather than flattened, so the inherited column fields are
        // not copied into this descriptor. They are reached through getExtends.
        super.setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.ColumnComplexTypeDescriptor());
        // Element and attribute matching on unmarshal depends on this namespace URI. Changing it
        // means documents in the old namespace are not recognised.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "FlagColumnComplexType";
        
        XMLFieldDescriptorImpl  desc                   = null;
        FieldHandler            handler                = null;
        FieldValidator          fieldValidator         = null;
        //-- initialize attribute descriptors
        
        //-- _locationId
        desc = new XMLFieldDescriptorImpl(
                String.class, "_locationId", "locationId", 
                NodeType.Attribute);
        // A String cannot change in place, so Castor sets this attribute by assigning a new value
        // through the setter.
        desc.setImmutable(true);
        // The XML name "locationId" above is a separate string. Renaming the Java accessors means
        // updating these references, and it leaves the attribute name as it is.
        handler = new XmlFieldGetterSetter(FlagColumnComplexType::getLocationId,
                FlagColumnComplexType::setLocationId);
        desc.setHandler(handler);
        addFieldDescriptor(desc);
        
            //-- validation code for: _locationId
            fieldValidator = new FieldValidator();
            
              //-- String validation code for: _locationId
              StringValidator locationIdValidator = new StringValidator();
              // With "preserve" the validator keeps the value as read, with no trimming or
              // collapsing, so " A1" and "A1" count as different values.
              locationIdValidator.setWhiteSpace("preserve");
              fieldValidator.setValidator(locationIdValidator);
              desc.setValidator(fieldValidator);
        //-- _parameterId
        desc = new XMLFieldDescriptorImpl(
                String.class, "_parameterId", "parameterId", 
                NodeType.Attribute);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(FlagColumnComplexType::getParameterId,
                FlagColumnComplexType::setParameterId);
        desc.setHandler(handler);
        addFieldDescriptor(desc);
        
            //-- validation code for: _parameterId
            fieldValidator = new FieldValidator();
            
              //-- String validation code for: _parameterId
              StringValidator parameterIdValidator = new StringValidator();
              parameterIdValidator.setWhiteSpace("preserve");
              fieldValidator.setValidator(parameterIdValidator);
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
    public AccessMode getAccessMode(
    ) {
        // null means this descriptor sets no access mode.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends.
     * 
     * @return the extended descriptor
     */
    @Override
    public ClassDescriptor getExtends(
    ) {
        return super.getExtends();
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public FieldDescriptor getIdentity(
    ) {
        // identity is never assigned in this class, so this always returns the base descriptor's
        // identity.
        return (identity == null) ? super.getIdentity() : identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.FlagColumnComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this returns null and fixes no prefix. The marshaller
        // picks one.
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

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
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public TypeValidator getValidator(
    ) {
        // The descriptor is its own TypeValidator and applies the field validators set in the
        // constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public String getXMLName(
    ) {
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
