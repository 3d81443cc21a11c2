package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class FlagConversionsComplexTypeDescriptor.
 */
public class FlagConversionsComplexTypeDescriptor extends XMLClassDescriptorImpl {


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

    public FlagConversionsComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "FlagConversionsComplexType";
        
        // Children are read and written as a sequence, in the order the field descriptors are
        // added below: flagConversion, then defaultOuputFlag, then missingValueFlag. Reordering
        // these blocks changes the element order the XML must follow.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl  desc                   = null;
        FieldHandler            handler                = null;
        FieldValidator          fieldValidator         = null;
        //-- initialize element descriptors
        
        //-- _flagConversionList
        desc = new XMLFieldDescriptorImpl(FlagConversionComplexType.class, "_flagConversionList", "flagConversion", NodeType.Element);
        // The getter returns a copy, so unmarshaled items go in one at a time through
        // addFlagConversion. Each one is created with the no-argument constructor.
        handler = new XmlListFieldHandler<FlagConversionsComplexType, FlagConversionComplexType>(FlagConversionsComplexType::getFlagConversion,
                FlagConversionsComplexType::addFlagConversion, FlagConversionComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so each repeated flagConversion element becomes one list entry.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
            //-- validation code for: _flagConversionList
            fieldValidator = new FieldValidator();
            // Zero flagConversion elements is valid, and no maximum is set.
            fieldValidator.setMinOccurs(0);
            desc.setValidator(fieldValidator);
        //-- _defaultOuputFlag
        desc = new XMLFieldDescriptorImpl(FlagComplexType.class, "_defaultOuputFlag", "defaultOuputFlag", NodeType.Element);
        // The factory supplies a new FlagComplexType when this element is read, and the setter
        // stores it.
        handler = new XmlFieldGetterSetterNewInstance(FlagConversionsComplexType::getDefaultOuputFlag,
                FlagConversionsComplexType::setDefaultOuputFlag, FlagComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
            //-- validation code for: _defaultOuputFlag
            fieldValidator = new FieldValidator();
            // No minOccurs is set and the field is not marked required, so defaultOuputFlag may be
            // absent.
            desc.setValidator(fieldValidator);
        //-- _missingValueFlag
        desc = new XMLFieldDescriptorImpl(FlagComplexType.class, "_missingValueFlag", "missingValueFlag", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(FlagConversionsComplexType::getMissingValueFlag,
                FlagConversionsComplexType::setMissingValueFlag, FlagComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required, together with minOccurs 1 below, so an object without missingValueFlag fails
        // validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
            //-- validation code for: _missingValueFlag
            fieldValidator = new FieldValidator();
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
    public AccessMode getAccessMode(
    ) {
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends.
     * 
     * @return the extended descriptor
     */
    public ClassDescriptor getExtends(
    ) {
        // null, because this type extends no other described type.
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public FieldDescriptor getIdentity(
    ) {
        // identity is never assigned here, so this always returns null.
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.FlagConversionsComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so no prefix is fixed by this descriptor.
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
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
    public String getXMLName(
    ) {
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
