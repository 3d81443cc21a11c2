/*
 * Castor XML class descriptor that tells the marshaller and unmarshaller how a FrameType maps to a
 * "frameType" element in the fews namespace. The constructor registers one attribute, color, and
 * then a sequence of child element descriptors. Each descriptor pairs a field handler, built from
 * FrameType method references, with a FieldValidator that enforces occurrence counts and value
 * types. The getters below report fixed metadata, and getValidator returns the descriptor itself,
 * so validating a FrameType runs through the validators registered here.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlListPrimitiveFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.IntegerValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class FrameTypeDescriptor.
 */
public class FrameTypeDescriptor extends XMLClassDescriptorImpl {

    /**
     * Never assigned, so getNameSpacePrefix returns null and no prefix is requested for this
     * element.
     */
    private String nsPrefix;
    /**
     * Returned by getNameSpaceURI for the frameType element itself; each child element descriptor
     * sets the same URI separately in the constructor.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "frameType";
    /**
     * Never assigned, so getIdentity returns null and FrameType has no identity field.
     */
    private XMLFieldDescriptor identity;

    /**
     * Default constructor.
     */
    //CHECKSTYLE:OFF
    @SuppressWarnings("unchecked")
    public FrameTypeDescriptor() {
        super();
        // With a sequence compositor, the order of the element addFieldDescriptor calls below
        // (title, start, stop, popup, requiredExperienceLevel, once, condition, file, workflow,
        // message) is the order the child elements are expected in.
        setCompositorAsSequence();
        FieldValidator fieldValidator;
        TypeValidator typeValidator;

        XMLFieldDescriptor desc = null;
        XMLFieldDescriptor[] members = null;
        XMLFieldDescriptor[] attrs = null;

        //----------------------------------/
        //- Fields                          -/
        //----------------------------------/

        //-- initialize attribute descriptors

        //-- _color
        XMLFieldDescriptorImpl _desc  = new XMLFieldDescriptorImpl(java.lang.String.class, "_color", "color", NodeType.Attribute);
        // The color String is marked immutable, so Castor replaces the value through the setter
        // rather than changing an existing object.
        _desc.setImmutable(true);
        // The handler reads and writes the attribute through FrameType's getter and setter method
        // references, not by reflection on the _color field.
        _desc.setHandler(new XmlFieldGetterSetter(FrameType::getColor, FrameType::setColor));
        addFieldDescriptor(_desc);
        fieldValidator = new FieldValidator();
        {
            //-- validator for color
            typeValidator = new StringValidator();
            org.exolab.castor.xml.validators.StringValidator typeVal = (org.exolab.castor.xml.validators.StringValidator) typeValidator;
            // Whitespace in the color attribute is kept exactly as written instead of being
            // collapsed or replaced.
            typeVal.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        _desc.setValidator(fieldValidator);

        //-- initialize element descriptors

        //-- _titleList
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TitleType.class, "_titleList",
        "title", NodeType.Element);
        // On unmarshal, each title element gets a fresh TitleType from the constructor reference
        // and is appended with addTitle; on marshal, getTitle supplies the values written out.
        _desc.setHandler(new XmlListFieldHandler<FrameType, nl.ixvodex.fews.castor.TitleType>(FrameType::getTitle, FrameType::addTitle, TitleType::new));
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required together with minOccurs 1 below, so a frame with zero title elements fails
        // validation while any number from one upward passes.
        _desc.setRequired(true);
        _desc.setMultivalued(true);
        addFieldDescriptor(_desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        _desc.setValidator(fieldValidator);

        //-- _start
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DateTimeType.class, "_start",
        "start", NodeType.Element);
        // A new DateTimeType is created when a start element is read and passed to setStart; no
        // minOccurs is set, so start is not marked required.
        _desc.setHandler(new XmlFieldGetterSetterNewInstance(FrameType::getStart, FrameType::setStart,
                DateTimeType::new));
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        fieldValidator = new FieldValidator();
        _desc.setValidator(fieldValidator);

        //-- _stop
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DateTimeType.class, "_stop",
        "stop", NodeType.Element);
        // Same single-valued handling as start, applied to the stop element through getStop and
        // setStop.
        _desc.setHandler(new XmlFieldGetterSetterNewInstance(FrameType::getStop, FrameType::setStop,
                DateTimeType::new));
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        fieldValidator = new FieldValidator();
        _desc.setValidator(fieldValidator);

        //-- _popup
        _desc = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_popup",
        "popup", NodeType.Element);
        // The primitive boolean is tracked with a presence flag: hasPopup reports whether a value
        // was set, and deletePopup clears that flag, so an unset popup can be told apart from
        // false.
        _desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(FrameType::getPopup, FrameType::hasPopup,
                FrameType::setPopup, FrameType::deletePopup));
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        fieldValidator = new FieldValidator();
        {
            //-- validator for popup
            typeValidator = new BooleanValidator();
            // The BooleanValidator checks that the popup content is a valid boolean value.
            fieldValidator.setValidator(typeValidator);
        }
        _desc.setValidator(fieldValidator);

        //-- _requiredExperienceLevelList
        _desc = new XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_requiredExperienceLevelList",
        "requiredExperienceLevel", NodeType.Element);
        // Ints are added directly through addRequiredExperienceLevel, so this handler needs no
        // factory, unlike the object lists.
        _desc.setHandler(new XmlListPrimitiveFieldHandler<FrameType, java.lang.Integer>(FrameType::getRequiredExperienceLevel,
                FrameType::addRequiredExperienceLevel));
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(true);
        addFieldDescriptor(_desc);
        fieldValidator = new FieldValidator();
        // A minimum of zero makes the whole list optional; any number of requiredExperienceLevel
        // elements is accepted, each checked by the IntegerValidator below.
        fieldValidator.setMinOccurs(0);
        {
            //-- validator for requiredExperienceLevel
            typeValidator = new IntegerValidator();
            fieldValidator.setValidator(typeValidator);
        }
        _desc.setValidator(fieldValidator);

        //-- _once
        _desc = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_once",
        "once", NodeType.Element);
        // Optional boolean handled like popup, with hasOnce and deleteOnce tracking whether a
        // value is present.
        _desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(FrameType::getOnce, FrameType::hasOnce,
                FrameType::setOnce, FrameType::deleteOnce));
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        fieldValidator = new FieldValidator();
        {
            //-- validator for once
            typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        _desc.setValidator(fieldValidator);

        //-- _conditionList
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ConditionType.class, "_conditionList",
        "condition", NodeType.Element);
        // Conditions are optional and repeatable; each element read creates a new ConditionType
        // that is appended through addCondition.
        _desc.setHandler(new XmlListFieldHandler<FrameType, nl.ixvodex.fews.castor.ConditionType>(FrameType::getCondition, FrameType::addCondition, ConditionType::new));
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(true);
        addFieldDescriptor(_desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(0);
        _desc.setValidator(fieldValidator);

        //-- _fileList
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FileType.class, "_fileList",
        "file", NodeType.Element);
        // File entries follow the same optional list pattern, building each entry with the
        // FileType constructor.
        _desc.setHandler(new XmlListFieldHandler<FrameType, nl.ixvodex.fews.castor.FileType>(FrameType::getFile, FrameType::addFile, FileType::new));
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(true);
        addFieldDescriptor(_desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(0);
        _desc.setValidator(fieldValidator);

        //-- _workflow
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WorkflowType.class, "_workflow",
        "workflow", NodeType.Element);
        // A single optional workflow child, built with the WorkflowType constructor when read.
        _desc.setHandler(new XmlFieldGetterSetterNewInstance(FrameType::getWorkflow, FrameType::setWorkflow,
                WorkflowType::new));
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(false);
        addFieldDescriptor(_desc);
        fieldValidator = new FieldValidator();
        _desc.setValidator(fieldValidator);

        //-- _messageList
        _desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MessageType.class, "_messageList",
        "message", NodeType.Element);
        // The message list is the last element in the sequence and may be empty, with each entry
        // created as a new MessageType.
        _desc.setHandler(new XmlListFieldHandler<FrameType, nl.ixvodex.fews.castor.MessageType>(FrameType::getMessage, FrameType::addMessage, MessageType::new));
        _desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _desc.setMultivalued(true);
        addFieldDescriptor(_desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(0);
        _desc.setValidator(fieldValidator);
    }//-- nl.ixvodex.fews.castor.FrameTypeDescriptor()


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returning null leaves the access mode to Castor's default.
        return null;
    }//-- org.exolab.castor.mapping.AccessMode getAccessMode()

    /**
     * Method getExtends.
     *
     * @return the extends
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Null tells Castor that no parent class descriptor is involved, so only the fields
        // registered in the constructor describe FrameType.
        return null;
    }//-- org.exolab.castor.mapping.ClassDescriptor getExtends()

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }//-- org.exolab.castor.mapping.FieldDescriptor getIdentity()

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass() {
        // Binds this descriptor to FrameType, so Castor instantiates and inspects that class when
        // it uses this descriptor.
        return nl.ixvodex.fews.castor.FrameType.class;
    }//-- java.lang.Class getJavaClass()

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }//-- java.lang.String getNameSpacePrefix()

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }//-- java.lang.String getNameSpaceURI()

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor serves as its own type validator, and validation applies the
        // FieldValidators attached to each registered field.
        return this;
    }//-- org.exolab.castor.xml.TypeValidator getValidator()

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName() {
        // Element name used when a FrameType is marshaled as a root element and matched when one
        // is unmarshaled.
        return xmlName;
    }//-- java.lang.String getXMLName()

}
