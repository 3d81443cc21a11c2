/*
 * Tells Castor how GridDisplaySelection maps to a gridDisplaySelection element: a sequence of
 * exactly one groupId followed by exactly one plotId, each read and written through the bean's
 * getter and setter. Both fields are required and limited to 1 to 64 characters with whitespace
 * kept, so validating a selection with a null plotId or a 65-character groupId fails.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class GridDisplaySelectionDescriptor extends XMLClassDescriptorImpl {
   private String nsPrefix;
   private String nsURI = "http://www.ixvodex.nl/fews";
   private String xmlName = "gridDisplaySelection";
   private XMLFieldDescriptor identity;

   public GridDisplaySelectionDescriptor() {
      super();
      // Sequence compositor: groupId is expected before plotId.
      setCompositorAsSequence();
      Object unused1 = null;
      Object unused2 = null;
      Object unused3 = null;
      XMLFieldDescriptorImpl groupIdDesc = new XMLFieldDescriptorImpl(String.class, "_groupId", "groupId", NodeType.Element);
      groupIdDesc.setImmutable(true);
      XmlFieldGetterSetter getterSetter = new XmlFieldGetterSetter(GridDisplaySelection::getGroupId, GridDisplaySelection::setGroupId);
      groupIdDesc.setHandler(getterSetter);
      groupIdDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      // Required together with minOccurs 1: a missing groupId is a validation error rather than a
      // null left in place.
      groupIdDesc.setRequired(true);
      groupIdDesc.setMultivalued(false);
      this.addFieldDescriptor(groupIdDesc);
      FieldValidator fieldValidator = new FieldValidator();
      fieldValidator.setMinOccurs(1);
      StringValidator stringValidator = new StringValidator();
      stringValidator.setMinLength(1);
      stringValidator.setMaxLength(64);
      // With whitespace preserved, " a" counts as two characters and passes, while the empty
      // string fails minLength 1.
      stringValidator.setWhiteSpace("preserve");
      fieldValidator.setValidator(stringValidator);
      groupIdDesc.setValidator(fieldValidator);
      // plotId uses the same rules as groupId: required, single, 1 to 64 characters.
      XMLFieldDescriptorImpl plotIdDesc = new XMLFieldDescriptorImpl(String.class, "_plotId", "plotId", NodeType.Element);
      plotIdDesc.setImmutable(true);
      getterSetter = new XmlFieldGetterSetter(GridDisplaySelection::getPlotId, GridDisplaySelection::setPlotId);
      plotIdDesc.setHandler(getterSetter);
      plotIdDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      plotIdDesc.setRequired(true);
      plotIdDesc.setMultivalued(false);
      this.addFieldDescriptor(plotIdDesc);
      fieldValidator = new FieldValidator();
      fieldValidator.setMinOccurs(1);
      stringValidator = new StringValidator();
      stringValidator.setMinLength(1);
      stringValidator.setMaxLength(64);
      stringValidator.setWhiteSpace("preserve");
      fieldValidator.setValidator(stringValidator);
      plotIdDesc.setValidator(fieldValidator);
   }

   public java.lang.Class getJavaClass() {
      return GridDisplaySelection.class;
   }

   public String getNameSpaceURI() {
      return this.nsURI;
   }

   /**
    * Returning this makes the field validators registered in the constructor the checks run when a
    * GridDisplaySelection is validated.
    */
   public TypeValidator getValidator() {
      return this;
   }

   public String getXMLName() {
      return this.xmlName;
   }

   public ClassDescriptor getExtends() {
      return null;
   }

   /**
    * identity is never assigned, so this returns null.
    */
   public FieldDescriptor getIdentity() {
      return this.identity;
   }

   public AccessMode getAccessMode() {
      return null;
   }

   public String getNameSpacePrefix() {
      return this.nsPrefix;
   }
}
