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
 * Class StateParameterGroupComplexTypeDescriptor.
 */
@SuppressWarnings("unused")
public class StateParameterGroupComplexTypeDescriptor extends XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private String nsPrefix;
    /**
     * The stateParameterId elements are matched by this namespace. The id attribute carries no
     * namespace.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "StateParameterGroupComplexType";

    /**
     * This is never assigned, so the type has no identity field.
     */
    private XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    @SuppressWarnings("unchecked")
    public StateParameterGroupComplexTypeDescriptor() {
        super();
        // desc and fieldValidator are reused for each field. Finish configuring one field before
        // the next assignment.
        XMLFieldDescriptorImpl desc=null;
        FieldValidator fieldValidator=null;
        //-- set grouping compositor
        setCompositorAsSequence();
        //-- initialize attribute descriptors
        
        //-- _id
        desc = new XMLFieldDescriptorImpl(String.class, "_id", "id", NodeType.Attribute);
        desc.setImmutable(true);
        // id is a required attribute, 1 to 64 characters long with whitespace preserved.
        desc.setHandler(new XmlFieldGetterSetter(StateParameterGroupComplexType::getId,
                StateParameterGroupComplexType::setId));
        desc.setRequired(true);
        addFieldDescriptor(desc);
        
        
        //-- validation code for: _id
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
        
        //-- initialize element descriptors
        
        //-- _stateParameterIdList
        desc = new XMLFieldDescriptorImpl(String.class, "_stateParameterIdList", "stateParameterId", NodeType.Element);
        // Applies to each String item of the list, not to the list as a whole.
        desc.setImmutable(true);
        // On reading, addStateParameterId is called once per stateParameterId element in document
        // order. On writing, the items come from getStateParameterId.
        desc.setHandler(new XmlListFieldHandler<StateParameterGroupComplexType, java.lang.String>(StateParameterGroupComplexType::getStateParameterId,
                StateParameterGroupComplexType::addStateParameterId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // At least one stateParameterId is required. No maximum occurrence is set, so any number
        // above one passes.
        desc.setRequired(true);
        // Multivalued means repeated elements are collected instead of the last one replacing the
        // earlier ones.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        
        //-- validation code for: _stateParameterIdList
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        { //-- local scope
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            fieldValidator.setValidator(typeValidator);
            // Each id in the list must be 1 to 64 characters long. One empty element makes the
            // whole group fail.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
        }
        desc.setValidator(fieldValidator);
    } //-- StateParameterGroupComplexTypeDescriptor()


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
        return StateParameterGroupComplexType.class;
    } //-- Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public String getNameSpacePrefix(
    ) {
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
        // The element or type name used when this class is marshalled or unmarshalled.
        return xmlName;
    } //-- String getXMLName() 

}
