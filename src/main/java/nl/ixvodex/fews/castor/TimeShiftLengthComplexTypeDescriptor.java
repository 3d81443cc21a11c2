/*
 * Describes to Castor how a TimeShiftLengthComplexType object maps to and from XML in the fews
 * namespace. The constructor first takes the FunctionBaseComplexType descriptor as its base. It
 * then builds one field descriptor per child element, gives each a getter/setter handler and a
 * FieldValidator, and registers them in sequence order. The marshaller, unmarshaller and Validator
 * then read the bound class, element name, namespace and base descriptor through the getters
 * below.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.TimeShiftLengthLookupDirectionEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.handlers.EnumFieldHandler;

public class TimeShiftLengthComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor {
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    // ------------------/
    // - Constructors -/
    // ------------------/

    public TimeShiftLengthComplexTypeDescriptor() {
        // Registers the base-type descriptor without copying its field descriptors into this one,
        // so inherited fields are reached through getExtends rather than listed here.
        setExtendsWithoutFlatten(new FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "TimeShiftLengthComplexType";
        // Sequence compositor: the child elements are expected in the order they are added below,
        // which is inputVariable, lookupVariable, lookupDirection, outputVariable, then className.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc2;
        org.exolab.castor.xml.XmlFieldGetterSetter handler;
        org.exolab.castor.xml.FieldValidator fieldValidator;
        //-- initialize element descriptors

        //-- _inputVariable
        desc2 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(InputVariableComplexType.class, "_inputVariable", "inputVariable", NodeType.Element);
        // Besides the getter and setter, the handler gets a constructor reference that supplies
        // how a new InputVariableComplexType child is created for this element.
        desc2.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeShiftLengthComplexType::getInputVariable, TimeShiftLengthComplexType::setInputVariable, InputVariableComplexType::new));
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required, together with the minOccurs of 1 set below, makes validation fail when the
        // inputVariable element is missing.
        desc2.setRequired(true);
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);

        //-- validation code for: _inputVariable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc2.setValidator(fieldValidator);
        //-- _lookupVariable
        desc2 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(InputVariableComplexType.class, "_lookupVariable", "lookupVariable", NodeType.Element);
        // lookupVariable reuses InputVariableComplexType, so it is created and validated the same
        // way as inputVariable.
        desc2.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeShiftLengthComplexType::getLookupVariable, TimeShiftLengthComplexType::setLookupVariable, InputVariableComplexType::new));
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc2.setRequired(true);
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);

        //-- validation code for: _lookupVariable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc2.setValidator(fieldValidator);
        //-- _lookupDirection
        desc2 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeShiftLengthLookupDirectionEnumStringType.class, "_lookupDirection", "lookupDirection", NodeType.Element);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(TimeShiftLengthComplexType::getLookupDirection, TimeShiftLengthComplexType::setLookupDirection);
        // EnumFieldHandler wraps the plain getter/setter from the line above so the element text
        // is converted to and from the enum type; the raw handler is used only through this
        // wrapper.
        desc2.setHandler(new EnumFieldHandler(TimeShiftLengthLookupDirectionEnumStringType.class, handler));
        // Immutable: the enum value is set as a whole rather than filled in after creation.
        desc2.setImmutable(true);
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc2.setRequired(true);
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);

        //-- validation code for: _lookupDirection
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc2.setValidator(fieldValidator);
        //-- _outputVariable
        desc2 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(OutputVariableComplexType.class, "_outputVariable", "outputVariable", NodeType.Element);
        desc2.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeShiftLengthComplexType::getOutputVariable, TimeShiftLengthComplexType::setOutputVariable, OutputVariableComplexType::new));
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc2.setRequired(true);
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);

        //-- validation code for: _outputVariable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc2.setValidator(fieldValidator);
        //-- _className
        desc2 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        desc2.setImmutable(true);
        desc2.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeShiftLengthComplexType::getClassName, TimeShiftLengthComplexType::setClassName));
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);

        //-- validation code for: _className
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // If className is present it must hold at least one character; with whitespace
            // preserved the text is measured as written, so an empty element fails while a single
            // space passes.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc2.setValidator(fieldValidator);
    } //-- TimeShiftLengthComplexTypeDescriptor()


    //-----------/
    //- Methods -/
    //-----------/

    public AccessMode getAccessMode() {
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode()

    public ClassDescriptor getExtends() {
        // Returns the FunctionBaseComplexTypeDescriptor registered at the start of the
        // constructor.
        return super.getExtends();
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends()

    public FieldDescriptor getIdentity() {
        // identity is not assigned in this class, so while it stays null the base descriptor's
        // identity is returned.
        if (identity == null) {
            return super.getIdentity();
        }
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity()

    public Class getJavaClass() {
        return TimeShiftLengthComplexType.class;
    } //-- java.lang.Class getJavaClass()

    public String getNameSpacePrefix() {
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix()

    public String getNameSpaceURI() {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI()

    public TypeValidator getValidator() {
        // The descriptor doubles as the TypeValidator, checking an instance against the field
        // validators added in the constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator()

    public String getXMLName() {
        return xmlName;
    } //-- java.lang.String getXMLName()

}
