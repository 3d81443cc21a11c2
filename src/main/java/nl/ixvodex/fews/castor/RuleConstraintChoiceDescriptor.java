/*
 * Describes to Castor how RuleConstraintChoice maps to XML: a choice among seven alternative child
 * elements. The constructor registers one element descriptor per alternative. Three alternatives
 * hold nested constraint objects built through constructor references. The other four hold short
 * strings bounded to 1 to 64 characters. The overridden getters report the Java class, XML name
 * and namespace, and return this descriptor as the validator.
 */
package nl.ixvodex.fews.castor;

/**
 * Every field descriptor is created and added in the constructor, so the instance is fully set up
 * once constructed.
 */
public class RuleConstraintChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    /**
     * Namespace of the type. Each of the seven elements below is qualified with the same literal.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * Local name returned by getXMLName.
     */
    private java.lang.String xmlName = "RuleConstraintChoice";
    /**
     * Not assigned anywhere here, so getIdentity yields null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public RuleConstraintChoiceDescriptor() {
        super();
        // A choice compositor means the alternatives below are mutually exclusive branches, not a
        // sequence, so the order in which they are added does not set an element order.
        setCompositorAsChoice();
        // These locals are reassigned for each alternative. Every alternative gets its own
        // descriptor and FieldValidator object.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;


        //-- initialize element descriptors

        //-- _not
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.RuleConstraintComplexType.class, "_not", "not", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets the handler create a new RuleConstraintComplexType for an
        // incoming not element.
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                nl.ixvodex.fews.castor.RuleConstraintChoice::getNot,
                nl.ixvodex.fews.castor.RuleConstraintChoice::setNot,
                nl.ixvodex.fews.castor.RuleConstraintComplexType::new) );
        temp.setHandler( handler );
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Every alternative carries the same required flag and minOccurs 1. The choice compositor
        // set above determines which single alternative is present.
        temp.setRequired(true);
        temp.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        temp.setValidator(fieldValidator);
        addFieldDescriptor(temp);

        //-- _anyValid
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.RuleConstraintsComplexType.class, "_anyValid", "anyValid", org.exolab.castor.xml.NodeType.Element);
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                nl.ixvodex.fews.castor.RuleConstraintChoice::getAnyValid, 
                nl.ixvodex.fews.castor.RuleConstraintChoice::setAnyValid,
                nl.ixvodex.fews.castor.RuleConstraintsComplexType::new) );
        temp.setHandler( handler );
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        temp.setValidator(fieldValidator);
        addFieldDescriptor(temp);

        //-- _allValid
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.RuleConstraintsComplexType.class, "_allValid", "allValid", org.exolab.castor.xml.NodeType.Element);
        // allValid is built exactly like anyValid, differing only in its XML name and accessors.
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                nl.ixvodex.fews.castor.RuleConstraintChoice::getAllValid, 
                nl.ixvodex.fews.castor.RuleConstraintChoice::setAllValid,
                nl.ixvodex.fews.castor.RuleConstraintsComplexType::new) );
        temp.setHandler( handler );
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        temp.setValidator(fieldValidator);
        addFieldDescriptor(temp);

        //-- _alwaysTrue
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_alwaysTrue", "alwaysTrue", org.exolab.castor.xml.NodeType.Element);
        // The remaining four alternatives are plain String elements, so they need no constructor
        // reference and use the two-argument handler.
        temp.setImmutable(true);
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetter(
                nl.ixvodex.fews.castor.RuleConstraintChoice::getAlwaysTrue, 
                nl.ixvodex.fews.castor.RuleConstraintChoice::setAlwaysTrue) );
        temp.setHandler( handler );
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Content of alwaysTrue must be 1 to 64 characters. An empty element gives length 0
            // and fails, and whitespace is preserved, so spaces count toward the length.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        addFieldDescriptor(temp);

        //-- _alwaysFalse
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_alwaysFalse", "alwaysFalse", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetter(
                nl.ixvodex.fews.castor.RuleConstraintChoice::getAlwaysFalse, 
                nl.ixvodex.fews.castor.RuleConstraintChoice::setAlwaysFalse) );
        temp.setHandler( handler );
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // alwaysFalse uses the same 1 to 64 bound as alwaysTrue.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        addFieldDescriptor(temp);

        //-- _isTrue
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_isTrue", "isTrue", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetter(
                nl.ixvodex.fews.castor.RuleConstraintChoice::getIsTrue, 
                nl.ixvodex.fews.castor.RuleConstraintChoice::setIsTrue) );
        temp.setHandler( handler );
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // For isTrue, a 65-character value exceeds the maximum and fails, while a single
            // character is accepted.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        addFieldDescriptor(temp);

        //-- _isFalse
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_isFalse", "isFalse", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetter(
                nl.ixvodex.fews.castor.RuleConstraintChoice::getIsFalse,
                nl.ixvodex.fews.castor.RuleConstraintChoice::setIsFalse) );
        temp.setHandler( handler );
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // isFalse, the last alternative, uses the same string bounds as the other string
            // alternatives.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        addFieldDescriptor(temp);

    }//-- nl.ixvodex.fews.castor.RuleConstraintChoiceDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Null leaves the access mode unspecified.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the class descriptor of the class extended by this
     * class, null if there is none.
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // No parent descriptor, so the seven alternatives registered above are the whole field
        // set.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // Always null here.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass(
    ) {
        // Class instantiated when unmarshalling this choice.
        return nl.ixvodex.fews.castor.RuleConstraintChoice.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // Never assigned, so null.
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
        // Same URI the element descriptors use.
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor serves as its own validator, applying the per-alternative
        // FieldValidators.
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
        // Name reported for the type, taken from xmlName.
        return xmlName;
    }

}
