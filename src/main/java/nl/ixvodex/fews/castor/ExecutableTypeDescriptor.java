/*
 * Describes to Castor how an ExecutableType maps to and from XML. The constructor registers one
 * field descriptor per child element. Each descriptor gets a handler that reads and writes the
 * object through its getters and setters, and a FieldValidator that checks how often the element
 * occurs and, for most fields, its value. Because the compositor is a sequence, the order of the
 * addFieldDescriptor calls is the order the elements are expected in: appPath, region,
 * operationMode, operationModeCaption, operationModeHidden, arguments. The remaining methods
 * report the Java class, XML name and namespace of the bound type.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class ExecutableTypeDescriptor extends XMLClassDescriptorImpl {
  private String nsPrefix;
  private String nsURI = "http://www.ixvodex.nl/fews";
  private String xmlName = "ExecutableType";
  private XMLFieldDescriptor identity;

  public ExecutableTypeDescriptor() {
    super();
    // With a sequence compositor the order of child elements matters, so moving one of the blocks
    // below changes which documents pass validation.
    this.setCompositorAsSequence();
    XMLFieldDescriptorImpl desc = null;
    FieldValidator fieldValidator = null;
    StringValidator typeValidator0 = null;
    BooleanValidator typeValidator1 = null;
    XmlFieldGetterSetter handler = null;
    XmlOptionalPrimitiveFieldGetterSetter handlerPrimitiveOptional = null;
    XmlFieldGetterSetterNewInstance handlerNewinstance = null;

    // -- _appPath
    desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_appPath",
        "appPath", NodeType.Element);
    desc.setImmutable(true);
    // The handler holds two method references, one to read the field from an ExecutableType and
    // one to write it back, so no reflection on field names is needed.
    handler = new XmlFieldGetterSetter(ExecutableType::getAppPath, ExecutableType::setAppPath);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    // setRequired together with setMinOccurs(1) below means an ExecutableType whose appPath is
    // null fails validation.
    desc.setRequired(true);
    desc.setMultivalued(false);
    addFieldDescriptor(desc);
    // -- validation code for: _appPath
    fieldValidator = new FieldValidator();
    fieldValidator.setMinOccurs(1);
    { // -- local scope
      typeValidator0 = new StringValidator();
      // The "preserve" whitespace mode keeps the text exactly as read, so leading, trailing and
      // inner spaces in a path stay part of the value.
      typeValidator0.setWhiteSpace("preserve");
      fieldValidator.setValidator(typeValidator0);
    }
    desc.setValidator(fieldValidator);
    // -- _region
    desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_region",
        "region", NodeType.Element);
    desc.setImmutable(true);
    handler = new XmlFieldGetterSetter(ExecutableType::getRegion, ExecutableType::setRegion);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setRequired(true);
    desc.setMultivalued(false);
    addFieldDescriptor(desc);
    // -- validation code for: _region
    fieldValidator = new FieldValidator();
    fieldValidator.setMinOccurs(1);
    { // -- local scope
      typeValidator0 = new StringValidator();
      typeValidator0.setWhiteSpace("preserve");
      fieldValidator.setValidator(typeValidator0);
    }
    desc.setValidator(fieldValidator);
    // -- _operationMode
    desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.OperationModeEnumType.class, "_operationMode",
        "operationMode", NodeType.Element);
    desc.setImmutable(true);
    XmlFieldGetterSetter handler1 = new XmlFieldGetterSetter(ExecutableType::getOperationMode,
        ExecutableType::setOperationMode);
    // EnumFieldHandler wraps the plain getter/setter pair, so element text is converted to an
    // OperationModeEnumType value on reading and back to text on writing.
    desc.setHandler(new EnumFieldHandler(nl.ixvodex.fews.castor.types.OperationModeEnumType.class, handler1));
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setRequired(true);
    desc.setMultivalued(false);
    addFieldDescriptor(desc);
    // -- validation code for: _operationMode
    fieldValidator = new FieldValidator();
    fieldValidator.setMinOccurs(1);
    // Only presence is checked for this field; no value validator is attached.
    desc.setValidator(fieldValidator);
    // -- _operationModeCaption
    desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_operationModeCaption",
        "operationModeCaption", NodeType.Element);
    desc.setImmutable(true);
    handler = new XmlFieldGetterSetter(ExecutableType::getOperationModeCaption,
        ExecutableType::setOperationModeCaption);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    // Unlike the three fields above, setRequired is not called and minOccurs keeps its default, so
    // this element may be left out.
    desc.setMultivalued(false);
    addFieldDescriptor(desc);
    // -- validation code for: _operationModeCaption
    fieldValidator = new FieldValidator();
    { // -- local scope
      typeValidator0 = new StringValidator();
      typeValidator0.setWhiteSpace("preserve");
      fieldValidator.setValidator(typeValidator0);
    }
    desc.setValidator(fieldValidator);
    // -- _operationModeHidden
    desc = new XMLFieldDescriptorImpl(boolean.class, "_operationModeHidden",
        "operationModeHidden", NodeType.Element);
    // The has and delete references let the handler keep an unset boolean apart from an explicit
    // false, since the primitive field alone cannot be null.
    handlerPrimitiveOptional = new XmlOptionalPrimitiveFieldGetterSetter(ExecutableType::getOperationModeHidden,
        ExecutableType::hasOperationModeHidden, ExecutableType::setOperationModeHidden,
        ExecutableType::deleteOperationModeHidden);
    desc.setHandler(handlerPrimitiveOptional);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);
    // -- validation code for: _operationModeHidden
    fieldValidator = new FieldValidator();
    { // -- local scope
      typeValidator1 = new BooleanValidator();
      fieldValidator.setValidator(typeValidator1);
    }
    desc.setValidator(fieldValidator);
    // -- _arguments
    desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ArgumentsComplexType.class, "_arguments",
        "arguments", NodeType.Element);
    // The constructor reference gives the handler a way to create a new ArgumentsComplexType for a
    // nested arguments element, which is then stored through setArguments.
    handlerNewinstance = new XmlFieldGetterSetterNewInstance(ExecutableType::getArguments,
        ExecutableType::setArguments, nl.ixvodex.fews.castor.ArgumentsComplexType::new);
    desc.setHandler(handlerNewinstance);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);
    // -- validation code for: _arguments
    fieldValidator = new FieldValidator();
    desc.setValidator(fieldValidator);
  }

  /**
   * A null access mode and a null base descriptor: ExecutableType is described without any parent
   * type.
   */
  public org.exolab.castor.mapping.AccessMode getAccessMode() {
    return null;
  }

  public org.exolab.castor.mapping.ClassDescriptor getExtends() {
    return null;
  }

  public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
    return identity;
  }

  /**
   * Ties this descriptor to ExecutableType, the class whose getters and setters the constructor's
   * handlers call.
   */
  public java.lang.Class getJavaClass() {
    return nl.ixvodex.fews.castor.ExecutableType.class;
  }

  public java.lang.String getNameSpacePrefix() {
    return nsPrefix;
  }

  public java.lang.String getNameSpaceURI() {
    return nsURI;
  }

  /**
   * The descriptor acts as its own type validator, so validating an ExecutableType runs the field
   * validators registered in the constructor.
   */
  public org.exolab.castor.xml.TypeValidator getValidator() {
    return this;
  }

  public java.lang.String getXMLName() {
    return xmlName;
  }
}
