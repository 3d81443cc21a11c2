package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.DoubleValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class StateModifiersDisplayGeneralComplexTypeDescriptor.
 */
@SuppressWarnings("unused")
public class StateModifiersDisplayGeneralComplexTypeDescriptor extends XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private String nsPrefix;
    /**
     * Elements are matched by this namespace as well as by their local name.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "StateModifiersDisplayGeneralComplexType";

    /**
     * This is never assigned, so the type has no identity field.
     */
    private XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    @SuppressWarnings("unchecked")
    public StateModifiersDisplayGeneralComplexTypeDescriptor() {
        super();
        // desc and fieldValidator are reused for each field. Finish one field before the next
        // assignment.
        XMLFieldDescriptorImpl desc=null;
        FieldValidator fieldValidator=null;
        //-- set grouping compositor
        setCompositorAsSequence();
        //-- initialize element descriptors
        
        //-- _displayName
        desc = new XMLFieldDescriptorImpl(String.class, "_displayName", "displayName", NodeType.Element);
        // The String value is replaced as a whole, never modified in place.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(StateModifiersDisplayGeneralComplexType::getDisplayName,
                StateModifiersDisplayGeneralComplexType::setDisplayName));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required together with setMinOccurs(1) below. Keep the two in step.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        
        //-- validation code for: _displayName
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        { //-- local scope
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            fieldValidator.setValidator(typeValidator);
            // Unlike the id fields there is no minimum or maximum length. Only presence is
            // checked, and whitespace is kept as written.
            typeValidator.setWhiteSpace("preserve");
        }
        desc.setValidator(fieldValidator);
        
        //-- _timeZone
        desc = new XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_timeZone", "timeZone", NodeType.Element);
        // The optional-primitive handler reads hasTimeZone() to decide whether to write the
        // element and calls deleteTimeZone() to clear it. An unset time zone is therefore omitted
        // rather than written as 0.0.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(StateModifiersDisplayGeneralComplexType::getTimeZone,
                StateModifiersDisplayGeneralComplexType::hasTimeZone,
                StateModifiersDisplayGeneralComplexType::setTimeZone,
                StateModifiersDisplayGeneralComplexType::deleteTimeZone));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // There is no setRequired and no minOccurs, so the timeZone element may be left out.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        
        //-- validation code for: _timeZone
        fieldValidator = new FieldValidator();
        { //-- local scope
            DoubleValidator typeValidator;
            // No bounds are set, so any double passes, for example 5.5 or -12.
            typeValidator = new DoubleValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    } //-- StateModifiersDisplayGeneralComplexTypeDescriptor()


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
        return StateModifiersDisplayGeneralComplexType.class;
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
        // The descriptor itself validates instances using the field validators registered above.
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
