/*
 * Describes, for Castor XML binding, the choice between the singleCrest, doubleCrest and
 * tripleCrest elements inside a crump weir coefficient-set-functions element. The constructor
 * builds one field descriptor per alternative and registers it. Each descriptor's handler reads,
 * writes and creates the alternative on the
 * StructureCrumpWeirCoefficientSetFunctionsComplexTypeChoice holder.
 * StructureCrumpWeirCoefficientSetFunctionsComplexTypeDescriptor attaches this descriptor to its
 * container field, so these three elements sit directly in the parent element.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructureCrumpWeirCoefficientSetFunctionsComplexTypeChoiceDescriptor.
 */
@SuppressWarnings({ "rawtypes" })
public class StructureCrumpWeirCoefficientSetFunctionsComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /** Field nsPrefix. */
    private java.lang.String nsPrefix;

    /** Field nsURI. */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    /** Field xmlName. */
    private java.lang.String xmlName;

    /** Field identity. */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public StructureCrumpWeirCoefficientSetFunctionsComplexTypeChoiceDescriptor() {
        super();
        // Marks the registered fields as alternatives of one choice, so a valid instance holds one
        // of the three crest elements rather than a sequence of them.
        setCompositorAsChoice();
        Object wrapperFieldHandler_ = null;
        Object wrapperField_ = null;
        Object collectionHandler_ = null;
        // -- initialize element descriptors

        // -- _singleCrest
        {
            // Binds the holder's _singleCrest field to the singleCrest element, typed as
            // StructureCrumpWeirSingleCrestFunctionsComplexType.
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc_ = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                    nl.ixvodex.fews.castor.StructureCrumpWeirSingleCrestFunctionsComplexType.class,
                    "_singleCrest", "singleCrest", org.exolab.castor.xml.NodeType.Element);
            {
                // The getter and setter move the value to and from the holder; the constructor
                // reference supplies a fresh instance when Castor unmarshals a singleCrest
                // element.
                org.exolab.castor.mapping.FieldHandler fieldHandler_ = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                                nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexTypeChoice::getSingleCrest,
                                nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexTypeChoice::setSingleCrest,
                                nl.ixvodex.fews.castor.StructureCrumpWeirSingleCrestFunctionsComplexType::new);
                desc_.setHandler(fieldHandler_);

                // Namespace for this element, the same URI that getNameSpaceURI returns for the
                // holder.
                desc_.setNameSpaceURI("http://www.ixvodex.nl/fews");

                // The doubleCrest and tripleCrest alternatives below also get required set to true
                // and a minimum occurrence of 1.
                desc_.setRequired(true);
                desc_.setMultivalued(false);
                addFieldDescriptor(desc_);

                //-- validation code for: _singleCrest
                org.exolab.castor.xml.FieldValidator fieldValidator_ = new org.exolab.castor.xml.FieldValidator();
                // At least one occurrence is demanded; no maximum is set here.
                fieldValidator_.setMinOccurs(1);
                desc_.setValidator(fieldValidator_);
            }
        }
        // -- _doubleCrest
        {
            // Same pattern as singleCrest; only the value class, field name, element name and
            // holder accessors differ.
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc_ = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                    nl.ixvodex.fews.castor.StructureCrumpWeirDoubleCrestFunctionsComplexType.class,
                    "_doubleCrest", "doubleCrest", org.exolab.castor.xml.NodeType.Element);
            {
                org.exolab.castor.mapping.FieldHandler fieldHandler_ = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                                nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexTypeChoice::getDoubleCrest,
                                nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexTypeChoice::setDoubleCrest,
                                nl.ixvodex.fews.castor.StructureCrumpWeirDoubleCrestFunctionsComplexType::new);
                desc_.setHandler(fieldHandler_);

                desc_.setNameSpaceURI("http://www.ixvodex.nl/fews");

                desc_.setRequired(true);
                desc_.setMultivalued(false);
                addFieldDescriptor(desc_);

                //-- validation code for: _doubleCrest
                org.exolab.castor.xml.FieldValidator fieldValidator_ = new org.exolab.castor.xml.FieldValidator();
                fieldValidator_.setMinOccurs(1);
                desc_.setValidator(fieldValidator_);
            }
        }
        // -- _tripleCrest
        {
            // Third alternative, built the same way for the tripleCrest element.
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc_ = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                    nl.ixvodex.fews.castor.StructureCrumpWeirTripleCrestFunctionsComplexType.class,
                    "_tripleCrest", "tripleCrest", org.exolab.castor.xml.NodeType.Element);
            {
                org.exolab.castor.mapping.FieldHandler fieldHandler_ = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                                nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexTypeChoice::getTripleCrest,
                                nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexTypeChoice::setTripleCrest,
                                nl.ixvodex.fews.castor.StructureCrumpWeirTripleCrestFunctionsComplexType::new);
                desc_.setHandler(fieldHandler_);

                desc_.setNameSpaceURI("http://www.ixvodex.nl/fews");

                desc_.setRequired(true);
                desc_.setMultivalued(false);
                addFieldDescriptor(desc_);

                //-- validation code for: _tripleCrest
                org.exolab.castor.xml.FieldValidator fieldValidator_ = new org.exolab.castor.xml.FieldValidator();
                fieldValidator_.setMinOccurs(1);
                desc_.setValidator(fieldValidator_);
            }
        }
    } //-- nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexTypeChoiceDescriptor()

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is declared by this descriptor.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends.
     * 
     * @return the extends
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // The choice holder extends no other described type, so there is no base descriptor.
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // The identity field is never assigned, so this always returns null.
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass() {
        // The described Java class is the choice holder, not any of the three crest types it can
        // hold.
        return nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexTypeChoice.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned, so no namespace prefix is supplied here.
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI() {
        // Returns the namespace URI set where the field is declared.
        return nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor serves as its own TypeValidator, checking the choice and the field
        // validators set in the constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName() {
        // xmlName is never assigned, so this returns null; the holder has no element of its own.
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
