/*
 * Describes, for Castor XML binding, the choice inside a crump weir element between three
 * alternatives. The alternatives are a coefficient reference group, one or more coefficientSet
 * elements, and a coefficientSetFunctions element. The constructor registers one field descriptor
 * per alternative on the StructureCrumpWeirComplexTypeChoice holder. The reference group is itself
 * a container with its own descriptor, and coefficientSet is collected as a list.
 * StructureCrumpWeirComplexTypeDescriptor attaches this descriptor to its container field, so
 * whichever alternative is used sits directly in that element.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructureCrumpWeirComplexTypeChoiceDescriptor.
 */
@SuppressWarnings({ "rawtypes" })
public class StructureCrumpWeirComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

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

    public StructureCrumpWeirComplexTypeChoiceDescriptor() {
        super();
        // Marks the registered fields as alternatives of one choice rather than a sequence.
        setCompositorAsChoice();
        Object wrapperFieldHandler_ = null;
        Object wrapperField_ = null;
        Object collectionHandler_ = null;
        // -- initialize element descriptors

        // -- _coefficientReferenceGroup
        {
            // Binds the group holder; its own XML name is not written, because the container flag
            // makes the group's elements appear inline.
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc_ = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                    nl.ixvodex.fews.castor.CoefficientReferenceGroup.class,
                    "_coefficientReferenceGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
            {
                org.exolab.castor.mapping.FieldHandler fieldHandler_ = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                                nl.ixvodex.fews.castor.StructureCrumpWeirComplexTypeChoice::getCoefficientReferenceGroup,
                                nl.ixvodex.fews.castor.StructureCrumpWeirComplexTypeChoice::setCoefficientReferenceGroup,
                                nl.ixvodex.fews.castor.CoefficientReferenceGroup::new);
                desc_.setHandler(fieldHandler_);

                // Container flag: the group's elements are read and written directly in the
                // enclosing element.
                desc_.setContainer(true);

                // CoefficientReferenceGroupDescriptor supplies the fields of the group.
                desc_.setClassDescriptor(new nl.ixvodex.fews.castor.CoefficientReferenceGroupDescriptor());

                desc_.setRequired(true);
                desc_.setMultivalued(false);
                addFieldDescriptor(desc_);

                //-- validation code for: _coefficientReferenceGroup
                org.exolab.castor.xml.FieldValidator fieldValidator_ = new org.exolab.castor.xml.FieldValidator();
                fieldValidator_.setMinOccurs(1);
                desc_.setValidator(fieldValidator_);
            }
        }
        // -- _coefficientSetList
        {
            // Binds the _coefficientSetList field to repeated coefficientSet elements.
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc_ = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                    nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType.class,
                    "_coefficientSetList", "coefficientSet", org.exolab.castor.xml.NodeType.Element);

            // The list handler reads the whole list through getCoefficientSet and adds each
            // unmarshalled element through addCoefficientSet. It creates each element with the
            // constructor reference; three coefficientSet elements give three add calls.
            org.exolab.castor.mapping.FieldHandler fieldHandler_ = new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.StructureCrumpWeirComplexTypeChoice, nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType>(
                    nl.ixvodex.fews.castor.StructureCrumpWeirComplexTypeChoice::getCoefficientSet,
                    nl.ixvodex.fews.castor.StructureCrumpWeirComplexTypeChoice::addCoefficientSet,
                    nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType::new);
            desc_.setHandler(fieldHandler_);

            desc_.setNameSpaceURI("http://www.ixvodex.nl/fews");
            desc_.setRequired(true);
            // Multivalued, so repeated coefficientSet elements all go into the one list field.
            desc_.setMultivalued(true);
            addFieldDescriptor(desc_);

            //-- validation code for: _coefficientSetList
            org.exolab.castor.xml.FieldValidator fieldValidator_ = new org.exolab.castor.xml.FieldValidator();
            // At least one coefficientSet is needed when this alternative is used; no maximum is
            // set here.
            fieldValidator_.setMinOccurs(1);
            desc_.setValidator(fieldValidator_);
        }
        // -- _coefficientSetFunctions
        {
            // Third alternative: a single coefficientSetFunctions element, described by
            // StructureCrumpWeirCoefficientSetFunctionsComplexTypeDescriptor.
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc_ = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                    nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexType.class,
                    "_coefficientSetFunctions", "coefficientSetFunctions", org.exolab.castor.xml.NodeType.Element);
            {
                // Getter, setter and a factory that creates the value when the element is
                // unmarshalled.
                org.exolab.castor.mapping.FieldHandler fieldHandler_ = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                                nl.ixvodex.fews.castor.StructureCrumpWeirComplexTypeChoice::getCoefficientSetFunctions,
                                nl.ixvodex.fews.castor.StructureCrumpWeirComplexTypeChoice::setCoefficientSetFunctions,
                                nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexType::new);
                desc_.setHandler(fieldHandler_);

                desc_.setNameSpaceURI("http://www.ixvodex.nl/fews");

                desc_.setRequired(true);
                desc_.setMultivalued(false);
                addFieldDescriptor(desc_);

                //-- validation code for: _coefficientSetFunctions
                org.exolab.castor.xml.FieldValidator fieldValidator_ = new org.exolab.castor.xml.FieldValidator();
                fieldValidator_.setMinOccurs(1);
                desc_.setValidator(fieldValidator_);
            }
        }
    } //-- nl.ixvodex.fews.castor.StructureCrumpWeirComplexTypeChoiceDescriptor()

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
        // The choice holder extends no other described type.
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never assigned, so this always returns null.
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass() {
        // The described Java class is the choice holder.
        return nl.ixvodex.fews.castor.StructureCrumpWeirComplexTypeChoice.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned, so no prefix is supplied.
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
        // validators.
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
