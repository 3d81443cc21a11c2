/*
 * Tells Castor how ExecuteActivitiesComplexType maps to XML: one attribute for the optional flag
 * and two repeated child elements, each backed by method references into the bound class. The
 * attribute handler uses the get, has, set and delete quartet, so an unset flag stays distinct
 * from false. Each list handler reads through the array getter, stores incoming items one at a
 * time through the single-argument add method, and creates new items with the element class's
 * constructor. Under the sequence compositor, waitForFileCreation elements come before
 * executeActivity elements.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;

public class ExecuteActivitiesComplexTypeDescriptor extends XMLClassDescriptorImpl {
  private String nsPrefix;
  private String nsURI = "http://www.ixvodex.nl/fews";
  private String xmlName = "ExecuteActivitiesComplexType";
  private XMLFieldDescriptor identity;

  public ExecuteActivitiesComplexTypeDescriptor() {
    super();
    this.setCompositorAsSequence();
    XMLFieldDescriptorImpl desc = null;
    FieldValidator fieldValidator = null;
    BooleanValidator typeValidator0 = null;
    XmlOptionalPrimitiveFieldGetterSetter handlerPrimitiveOptional = null;
    XmlListFieldHandler handlerList = null;

    // -- _executeImportActivitiesOnError
    desc = new XMLFieldDescriptorImpl(boolean.class, "_executeImportActivitiesOnError",
        "executeImportActivitiesOnError", NodeType.Attribute);
    handlerPrimitiveOptional = new XmlOptionalPrimitiveFieldGetterSetter(
        ExecuteActivitiesComplexType::getExecuteImportActivitiesOnError,
        ExecuteActivitiesComplexType::hasExecuteImportActivitiesOnError,
        ExecuteActivitiesComplexType::setExecuteImportActivitiesOnError,
        ExecuteActivitiesComplexType::deleteExecuteImportActivitiesOnError);
    desc.setHandler(handlerPrimitiveOptional);
    addFieldDescriptor(desc);
    // -- validation code for: _executeImportActivitiesOnError
    fieldValidator = new FieldValidator();
    { // -- local scope
      typeValidator0 = new BooleanValidator();
      fieldValidator.setValidator(typeValidator0);
    }
    desc.setValidator(fieldValidator);
    // -- _waitForFileCreationList
    desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WaitForFileCreationComplexType.class, "_waitForFileCreationList",
        "waitForFileCreation", NodeType.Element);
    // The array getter returns a copy, so items read through it are only read; incoming items go
    // through addWaitForFileCreation, which appends them in document order.
    handlerList = new XmlListFieldHandler<ExecuteActivitiesComplexType, nl.ixvodex.fews.castor.WaitForFileCreationComplexType>(ExecuteActivitiesComplexType::getWaitForFileCreation,
        ExecuteActivitiesComplexType::addWaitForFileCreation,
        nl.ixvodex.fews.castor.WaitForFileCreationComplexType::new);
    desc.setHandler(handlerList);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    // Multivalued, with minOccurs 0 set below, so a document with no waitForFileCreation element
    // still passes validation.
    desc.setMultivalued(true);
    addFieldDescriptor(desc);
    // -- validation code for: _waitForFileCreationList
    fieldValidator = new FieldValidator();
    fieldValidator.setMinOccurs(0);
    desc.setValidator(fieldValidator);
    // -- _executeActivityList
    desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExecuteActivityComplexType.class, "_executeActivityList",
        "executeActivity", NodeType.Element);
    // Registered after the waitForFileCreation field, which puts all executeActivity elements
    // after all waitForFileCreation elements in the sequence.
    handlerList = new XmlListFieldHandler<ExecuteActivitiesComplexType, nl.ixvodex.fews.castor.ExecuteActivityComplexType>(ExecuteActivitiesComplexType::getExecuteActivity,
        ExecuteActivitiesComplexType::addExecuteActivity,
        nl.ixvodex.fews.castor.ExecuteActivityComplexType::new);
    desc.setHandler(handlerList);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(true);
    addFieldDescriptor(desc);
    // -- validation code for: _executeActivityList
    fieldValidator = new FieldValidator();
    fieldValidator.setMinOccurs(0);
    desc.setValidator(fieldValidator);
  }

  public org.exolab.castor.mapping.AccessMode getAccessMode() {
    return null;
  }

  public org.exolab.castor.mapping.ClassDescriptor getExtends() {
    return null;
  }

  public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
    return identity;
  }

  public java.lang.Class getJavaClass() {
    // Ties this descriptor to ExecuteActivitiesComplexType, the class whose accessors the handlers
    // above call.
    return nl.ixvodex.fews.castor.ExecuteActivitiesComplexType.class;
  }

  public java.lang.String getNameSpacePrefix() {
    return nsPrefix;
  }

  public java.lang.String getNameSpaceURI() {
    return nsURI;
  }

  /**
   * Returning itself makes the descriptor the validator, so validating an
   * ExecuteActivitiesComplexType runs the field validators set in the constructor.
   */
  public org.exolab.castor.xml.TypeValidator getValidator() {
    return this;
  }

  public java.lang.String getXMLName() {
    return xmlName;
  }
}
