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
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class GenerationTidalConstituentsComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class GenerationTidalConstituentsComplexTypeDescriptor extends FunctionWithCoefficientSetBaseComplexTypeDescriptor {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field nsPrefix
     */
    private String nsPrefix;

    /**
     * Field nsURI
     */
    private String nsURI;

    /**
     * Field xmlName
     */
    private String xmlName;

    /**
     * Field identity
     */
    private XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public GenerationTidalConstituentsComplexTypeDescriptor() {
        super();
        // This links to the base type descriptor, so inherited fields, the parent from getExtends
        // and a missing identity all come from it.
        setExtendsWithoutFlatten(new FunctionWithCoefficientSetBaseComplexTypeDescriptor());
        // Elements of this type are read and written in this namespace. nsPrefix stays null, so no
        // fixed prefix is set.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "GenerationTidalConstituentsComplexType";
        
        // The fields are expected in the order they are added below: choice, outputVariable, then
        // className.
        setCompositorAsSequence();
        org.exolab.castor.mapping.FieldHandler handler = null;
        FieldValidator fieldValidator = null;
        XMLFieldDescriptorImpl desc           = null;
        org.exolab.castor.xml.XMLFieldHandler xmlHandler        = null;
        FieldValidator av                 = null;
        //-- initialize element descriptors

        //-- _generationTidalConstituentsComplexTypeChoice
        desc = new XMLFieldDescriptorImpl(GenerationTidalConstituentsComplexTypeChoice.class, "_generationTidalConstituentsComplexTypeChoice", "-error-if-this-is-used-", NodeType.Element);
        // The new-instance handler creates an empty choice object when unmarshalling needs one and
        // the parent has none yet.
        handler = new XmlFieldGetterSetterNewInstance(GenerationTidalConstituentsComplexType::getGenerationTidalConstituentsComplexTypeChoice,
                GenerationTidalConstituentsComplexType::setGenerationTidalConstituentsComplexTypeChoice,
                GenerationTidalConstituentsComplexTypeChoice::new);
        desc.setHandler(handler);
        // As a container the choice has no wrapper element. Its own elements appear directly
        // inside this type's element, so the placeholder XML name above is never written.
        desc.setContainer(true);
        // The choice's descriptor supplies its child elements, because a container has no element
        // name of its own.
        desc.setClassDescriptor(new GenerationTidalConstituentsComplexTypeChoiceDescriptor());
        // Together with minOccurs 1 below, the choice must be present for validation to pass.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _generationTidalConstituentsComplexTypeChoice
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        //-- _outputVariable
        desc = new XMLFieldDescriptorImpl(OutputVariableComplexType.class, "_outputVariable", "outputVariable", NodeType.Element);
        // outputVariable is created on demand while unmarshalling, like the choice above.
        handler = new XmlFieldGetterSetterNewInstance(GenerationTidalConstituentsComplexType::getOutputVariable,
                GenerationTidalConstituentsComplexType::setOutputVariable, OutputVariableComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // outputVariable is required, and its validator below enforces one occurrence.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _outputVariable
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        //-- _className
        desc = new XMLFieldDescriptorImpl(String.class, "_className", "className", NodeType.Element);
        // Strings are replaced through the setter rather than modified in place.
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(GenerationTidalConstituentsComplexType::getClassName,
                GenerationTidalConstituentsComplexType::setClassName);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // className is neither marked required nor given a minOccurs, so it may be absent.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _className
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            fieldValidator.setValidator(typeValidator);
            // When present, className must have at least one character, and its whitespace is kept
            // as it is.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
        }
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.GenerationTidalConstituentsComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override()
    public AccessMode getAccessMode(
    ) {
        // Null means this class specifies no access mode of its own.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends.
     * 
     * @return the extended descriptor
     */
    @Override()
    public ClassDescriptor getExtends(
    ) {
        // This is the descriptor set with setExtendsWithoutFlatten in the constructor.
        return super.getExtends();
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity.
     * 
     * @return the identity field, or the inherited identity if this
     * class has none of its own.
     */
    @Override()
    public FieldDescriptor getIdentity(
    ) {
        // This class never assigns its own identity, so the inherited identity is always the one
        // returned.
        return (identity != null) ? identity : super.getIdentity();
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override()
    public Class getJavaClass(
    ) {
        // Castor uses this to create and cast instances when unmarshalling this type.
        return GenerationTidalConstituentsComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public String getNameSpacePrefix(
    ) {
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override()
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
    @Override()
    public TypeValidator getValidator(
    ) {
        // The descriptor is its own validator, checking the field validators registered in the
        // constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override()
    public String getXMLName(
    ) {
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
