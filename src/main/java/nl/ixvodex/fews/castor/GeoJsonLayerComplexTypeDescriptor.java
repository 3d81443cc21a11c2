package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.ShapeTypeEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class GeoJsonLayerComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class GeoJsonLayerComplexTypeDescriptor extends XMLClassDescriptorImpl {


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

    public GeoJsonLayerComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "GeoJsonLayerComplexType";
        
        // Element content is a sequence here, whereas GeoDatumChoiceDescriptor uses a choice
        // compositor; the element descriptors below are added in schema order.
        setCompositorAsSequence();
        org.exolab.castor.mapping.FieldHandler handler = null;
        FieldValidator fieldValidator = null;
        XMLFieldDescriptorImpl desc           = null;
        org.exolab.castor.xml.XMLFieldHandler xmlHandler        = null;
        FieldValidator av                 = null;
        //-- initialize attribute descriptors

        //-- _id
        desc = new XMLFieldDescriptorImpl(String.class, "_id", "id", NodeType.Attribute);
        // String values are immutable, so Castor assigns a new value through the setter instead of
        // filling in an existing instance; each String field below repeats this flag.
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(GeoJsonLayerComplexType::getId, GeoJsonLayerComplexType::setId);
        desc.setHandler(handler);
        // id is mandatory: setRequired together with setMinOccurs(1) below makes validate() throw
        // and isValid() return false when the attribute is absent.
        desc.setRequired(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _id
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            fieldValidator.setValidator(typeValidator);
            typeValidator.setMinLength(1);
            // id must be 1 to 64 characters long. A 65-character id or an empty id fails
            // validation, while a 64-character id passes.
            typeValidator.setMaxLength(64);
            // With whitespace preserved, leading and trailing spaces are kept and count towards
            // the length limits. For example, " a " has length 3.
            typeValidator.setWhiteSpace("preserve");
        }
        desc.setValidator(fieldValidator);
        //-- _name
        desc = new XMLFieldDescriptorImpl(String.class, "_name", "name", NodeType.Attribute);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(GeoJsonLayerComplexType::getName, GeoJsonLayerComplexType::setName);
        desc.setHandler(handler);
        // name is optional because it has neither setRequired nor minOccurs. When present, it
        // still must contain at least one character, as set below.
        addFieldDescriptor(desc);
        
        //-- validation code for: _name
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            fieldValidator.setValidator(typeValidator);
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
        }
        desc.setValidator(fieldValidator);
        //-- initialize element descriptors

        //-- _description
        desc = new XMLFieldDescriptorImpl(String.class, "_description", "description", NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(GeoJsonLayerComplexType::getDescription,
                GeoJsonLayerComplexType::setDescription);
        desc.setHandler(handler);
        // Elements get the namespace URI explicitly, while the attribute descriptors above set
        // none.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Each element here occurs at most once, so every handler reads and writes a single value
        // rather than a collection.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _description
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            fieldValidator.setValidator(typeValidator);
            typeValidator.setWhiteSpace("preserve");
        }
        // description has no length limit and no minOccurs, so it may be missing or empty.
        desc.setValidator(fieldValidator);
        //-- _viewPermission
        desc = new XMLFieldDescriptorImpl(String.class, "_viewPermission", "viewPermission", NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(GeoJsonLayerComplexType::getViewPermission,
                GeoJsonLayerComplexType::setViewPermission);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _viewPermission
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            fieldValidator.setValidator(typeValidator);
            typeValidator.setWhiteSpace("preserve");
        }
        desc.setValidator(fieldValidator);
        //-- _file
        desc = new XMLFieldDescriptorImpl(String.class, "_file", "file", NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(GeoJsonLayerComplexType::getFile, GeoJsonLayerComplexType::setFile);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // file is required, like id, but it has no length bounds, so an empty element still passes
        // the type check.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _file
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            fieldValidator.setValidator(typeValidator);
            typeValidator.setWhiteSpace("preserve");
        }
        desc.setValidator(fieldValidator);
        //-- _shapeType
        desc = new XMLFieldDescriptorImpl(ShapeTypeEnumStringType.class, "_shapeType", "shapeType", NodeType.Element);
        handler = new XmlFieldGetterSetter(GeoJsonLayerComplexType::getShapeType,
                GeoJsonLayerComplexType::setShapeType);
        // The plain getter/setter handler is wrapped in an EnumFieldHandler, which converts
        // between the element's text and ShapeTypeEnumStringType values. The wrapped handler, not
        // the raw one, is installed.
        desc.setHandler(new EnumFieldHandler(ShapeTypeEnumStringType.class, handler));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _shapeType
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        // Only presence is checked for shapeType; no type validator is attached, and the accepted
        // values depend on the EnumFieldHandler conversion.
        desc.setValidator(fieldValidator);
        //-- _shapeLayerElements
        desc = new XMLFieldDescriptorImpl(ShapeLayerElements.class, "_shapeLayerElements", "-error-if-this-is-used-", NodeType.Element);
        // Supplying ShapeLayerElements::new lets unmarshalling create the holder object before its
        // child elements are stored in it.
        handler = new XmlFieldGetterSetterNewInstance(GeoJsonLayerComplexType::getShapeLayerElements,
                GeoJsonLayerComplexType::setShapeLayerElements, ShapeLayerElements::new);
        desc.setHandler(handler);
        desc.setContainer(true);
        desc.setClassDescriptor(new ShapeLayerElementsDescriptor());
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _shapeLayerElements
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.GeoJsonLayerComplexTypeDescriptor()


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
        // No access mode is declared for this class.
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
        // This class has no base descriptor. GenerationTidalConstituentsComplexTypeDescriptor, by
        // contrast, extends FunctionWithCoefficientSetBaseComplexTypeDescriptor.
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override()
    public FieldDescriptor getIdentity(
    ) {
        // The identity field is never assigned, so this always returns null.
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override()
    public Class getJavaClass(
    ) {
        return GeoJsonLayerComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this returns null, and only the namespace URI is fixed.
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
        // The descriptor acts as its own TypeValidator, so validation uses the field validators
        // registered in the constructor.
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
