/*
 * Describes to the Castor XML framework how AdjustTideComplexType maps to XML. The constructor
 * registers one field descriptor per child element, in sequence order, and each binds that element
 * to the bean's getter and setter through method references, with a validator that states how
 * often it may occur. Inherited fields stay with the parent descriptor, which is linked through
 * setExtendsWithoutFlatten rather than copied in. The marshaller and unmarshaller read these
 * descriptors, and the overridden getters supply the Java class, XML name and namespace used to
 * match elements to this type.
 */
package nl.ixvodex.fews.castor;

public class AdjustTideComplexTypeDescriptor
extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    /**
     * Namespace URI that getNameSpaceURI reports; the constructor sets it to the same value each
     * field descriptor uses.
     */
    private java.lang.String nsURI;
    /**
     * Element name reported by getXMLName; the constructor sets it.
     */
    private java.lang.String xmlName;
    /**
     * The constructor never assigns this, so getIdentity falls through to the superclass.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

      //----------------/
     //- Constructors -/
    //----------------/

    public AdjustTideComplexTypeDescriptor() {
        super();

        // The parent descriptor is attached without flattening, so its fields are not merged into
        // this descriptor's list; getExtends hands it back to the framework.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "AdjustTideComplexType";

          //-- set grouping compositor
          setCompositorAsSequence();
        // These three locals are reused for every field below: each block overwrites them, so each
        // descriptor must be fully configured and added before the next block starts.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.mapping.FieldHandler             handler        = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator = null;
          //-- _observedTidalStage
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_observedTidalStage", "observedTidalStage", org.exolab.castor.xml.NodeType.Element);
        // The third argument is a constructor reference, so during unmarshalling the handler can
        // create a fresh InputVariableComplexType to fill from the element's content before
        // passing it to the setter.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.AdjustTideComplexType::getObservedTidalStage, nl.ixvodex.fews.castor.AdjustTideComplexType::setObservedTidalStage, nl.ixvodex.fews.castor.InputVariableComplexType::new);

        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Together with the minimum occurrence of 1 set below, this makes observedTidalStage
        // mandatory: validating a bean whose value is null fails.
        desc.setRequired(true);
        // Single-valued, so one occurrence maps to one object held in the bean's field, not to a
        // list.
        desc.setMultivalued(false);
        // The order of addFieldDescriptor calls is the order the sequence compositor expects the
        // elements in the XML.
        addFieldDescriptor(desc);

          //-- validation code for: _observedTidalStage
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        // The validator is attached after the descriptor was added; this still takes effect
        // because the descriptor held by the class descriptor is the same object.
        desc.setValidator(fieldValidator);
          //-- _forecastTidalStage
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_forecastTidalStage", "forecastTidalStage", org.exolab.castor.xml.NodeType.Element);
        // Same shape as observedTidalStage: a required, single input variable created on demand
        // during unmarshalling.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.AdjustTideComplexType::getForecastTidalStage, nl.ixvodex.fews.castor.AdjustTideComplexType::setForecastTidalStage, nl.ixvodex.fews.castor.InputVariableComplexType::new);

        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

          //-- validation code for: _forecastTidalStage
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
          //-- _tideBalance
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_tideBalance", "tideBalance", org.exolab.castor.xml.NodeType.Element);
        // tideBalance is the third required input variable, so it must follow forecastTidalStage
        // in the XML.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.AdjustTideComplexType::getTideBalance, nl.ixvodex.fews.castor.AdjustTideComplexType::setTideBalance, nl.ixvodex.fews.castor.InputVariableComplexType::new);

        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

          //-- validation code for: _tideBalance
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
          //-- _adjustedTidalStage
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_adjustedTidalStage", "adjustedTidalStage", org.exolab.castor.xml.NodeType.Element);
        // This one is built as an OutputVariableComplexType, unlike the three input variables
        // before it, but it is still required exactly once.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.AdjustTideComplexType::getAdjustedTidalStage, nl.ixvodex.fews.castor.AdjustTideComplexType::setAdjustedTidalStage, nl.ixvodex.fews.castor.OutputVariableComplexType::new);

        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

          //-- validation code for: _adjustedTidalStage
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
          //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        // Strings are immutable, so the unmarshaller sets a complete value rather than filling a
        // new instance; that is why this handler takes no constructor reference.
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(nl.ixvodex.fews.castor.AdjustTideComplexType::getClassName, nl.ixvodex.fews.castor.AdjustTideComplexType::setClassName);

        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Unlike the four elements above, className is neither marked required nor given a minimum
        // count, so it may be left out.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

          //-- validation code for: _className
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // When present the text must have at least one character; with whitespace preserved, a
            // value of a single space has length 1 and passes, while an empty element fails.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.AdjustTideComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    @java.lang.Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode(
     ) {
        // No access mode is declared for this type, so callers receive null.
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the extended ClassDescriptor
     */
    @java.lang.Override()
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
     ) {
        // Returns the parent descriptor attached in the constructor, letting the framework look up
        // inherited fields there.
        return super.getExtends();
    }

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no
     * identity.
     */
    @java.lang.Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
     ) {
        // While identity is null, as the constructor leaves it, the identity field comes from the
        // superclass descriptor.
        return (identity == null) ? super.getIdentity() : identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Class object describing this
     * ClassDescriptor's Java Class type.
     */
    @java.lang.Override()
    public java.lang.Class getJavaClass(
     ) {
        // Binds these descriptors to the bean class, so the framework instantiates
        // AdjustTideComplexType when unmarshalling.
        return nl.ixvodex.fews.castor.AdjustTideComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @java.lang.Override()
    public java.lang.String getNameSpacePrefix(
     ) {
        // nsPrefix is never assigned here, so no prefix is supplied and the marshaller chooses
        // one.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @java.lang.Override()
    public java.lang.String getNameSpaceURI(
     ) {
        // Matches the namespace given to every field descriptor in the constructor.
        return nsURI;
    }

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @java.lang.Override()
    public org.exolab.castor.xml.TypeValidator getValidator(
     ) {
        // The descriptor validates instances itself, checking each field against the validators
        // registered in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    @java.lang.Override()
    public java.lang.String getXMLName(
     ) {
        // Element name used to match this type when reading and writing XML.
        return xmlName;
    }

}
