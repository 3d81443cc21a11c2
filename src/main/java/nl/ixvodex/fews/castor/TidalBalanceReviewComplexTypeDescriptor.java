package nl.ixvodex.fews.castor;

/**
 * Class TidalBalanceReviewComplexTypeDescriptor.
 * 
 */
public class TidalBalanceReviewComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field identity
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    /**
     * Field nsPrefix
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName
     */
    private java.lang.String xmlName;


      //----------------/
     //- Constructors -/
    //----------------/

    public TidalBalanceReviewComplexTypeDescriptor() {
        super();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;

        // Base-type fields are reached through the extended descriptor rather than copied into
        // this one. Only the fields added below belong to this descriptor.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "TidalBalanceReviewComplexType";

        // Sequence compositor: elements are expected in the order their descriptors are added
        // below, which is observedTidalStage, forecastTidalStage, tideBalance, then className.
        setCompositorAsSequence();
      //-- initialize element descriptors

        //-- _observedTidalStage
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_observedTidalStage", "observedTidalStage", org.exolab.castor.xml.NodeType.Element);
        // The handler reads and writes through the accessors. It creates a fresh
        // InputVariableComplexType when unmarshalling needs one.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.TidalBalanceReviewComplexType::getObservedTidalStage,nl.ixvodex.fews.castor.TidalBalanceReviewComplexType::setObservedTidalStage,nl.ixvodex.fews.castor.InputVariableComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _observedTidalStage
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Together with setRequired(true), minOccurs 1 makes a missing observedTidalStage a
        // validation error.
        fieldValidator.setMinOccurs(1);
        temp.setValidator(fieldValidator);
        //-- _forecastTidalStage
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_forecastTidalStage", "forecastTidalStage", org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.TidalBalanceReviewComplexType::getForecastTidalStage,nl.ixvodex.fews.castor.TidalBalanceReviewComplexType::setForecastTidalStage,nl.ixvodex.fews.castor.InputVariableComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _forecastTidalStage
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        temp.setValidator(fieldValidator);
        //-- _tideBalance
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_tideBalance", "tideBalance", org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.TidalBalanceReviewComplexType::getTideBalance,nl.ixvodex.fews.castor.TidalBalanceReviewComplexType::setTideBalance,nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _tideBalance
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        temp.setValidator(fieldValidator);
        //-- _className
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        // className is marked immutable. Unlike the three elements above it is neither required
        // nor given minOccurs, so the document may leave it out.
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(nl.ixvodex.fews.castor.TidalBalanceReviewComplexType::getClassName,nl.ixvodex.fews.castor.TidalBalanceReviewComplexType::setClassName));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _className
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // When present, className must hold at least one character. Whitespace is kept as
            // written, so a value of only spaces still passes this length check.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
    }

      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        // null means no access mode is declared for this class.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends descriptor for this class.
     */
    @Override()
    public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        return super.getExtends();
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        // identity is never assigned in this class, so this always falls back to the base
        // descriptor's identity.
        return identity != null ? identity : super.getIdentity();
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override()
    public java.lang.Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.TidalBalanceReviewComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix()
    {
        // nsPrefix is never assigned, so this always returns null.
        return this.nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpaceURI()
    {
        return this.nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // The descriptor acts as its own TypeValidator, applying the field validators set up in
        // the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override()
    public java.lang.String getXMLName()
    {
        return this.xmlName;
    }

}
