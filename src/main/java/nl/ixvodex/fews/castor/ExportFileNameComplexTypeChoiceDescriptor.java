/*
 * Tells Castor how ExportFileNameComplexTypeChoice maps to XML as a choice between a name element
 * and a useExternalLocationIdAsName element. The name uses a plain getter/setter handler with a
 * whitespace-preserving string validator. The boolean uses an optional-primitive handler built
 * from the bean's get, has, set and delete methods, so an absent element stays unset instead of
 * becoming false.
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
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class ExportFileNameComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl {
   private String nsPrefix;
   private String nsURI = "http://www.ixvodex.nl/fews";
   /**
    * No XML name is assigned, so getXMLName returns null for this descriptor.
    */
   private String xmlName;
   private XMLFieldDescriptor identity;

   public ExportFileNameComplexTypeChoiceDescriptor() {
      // A choice compositor expects one of the two fields below rather than both in sequence.
      this.setCompositorAsChoice();
      Object desc = null;
      Object handler = null;
      Object strategy = null;
      XMLFieldDescriptorImpl fieldDescriptor = new XMLFieldDescriptorImpl(String.class, "_name", "name", NodeType.Element);
      fieldDescriptor.setImmutable(true);
      fieldDescriptor.setHandler(new XmlFieldGetterSetter(ExportFileNameComplexTypeChoice::getName, ExportFileNameComplexTypeChoice::setName));
      fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      fieldDescriptor.setMultivalued(false);
      this.addFieldDescriptor(fieldDescriptor);
      FieldValidator fieldValidator = new FieldValidator();
      StringValidator stringValidator = new StringValidator();
      // "preserve" keeps the name text's whitespace unchanged.
      stringValidator.setWhiteSpace("preserve");
      fieldValidator.setValidator(stringValidator);
      fieldDescriptor.setValidator(fieldValidator);
      // Boolean.TYPE declares the primitive boolean, not the Boolean wrapper.
      fieldDescriptor = new XMLFieldDescriptorImpl(Boolean.TYPE, "_useExternalLocationIdAsName", "useExternalLocationIdAsName", NodeType.Element);
      // The has method tells Castor whether to write the element, and the delete method clears the
      // has-flag.
      fieldDescriptor.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ExportFileNameComplexTypeChoice::getUseExternalLocationIdAsName, ExportFileNameComplexTypeChoice::hasUseExternalLocationIdAsName, ExportFileNameComplexTypeChoice::setUseExternalLocationIdAsName, ExportFileNameComplexTypeChoice::deleteUseExternalLocationIdAsName));
      fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      fieldDescriptor.setMultivalued(false);
      this.addFieldDescriptor(fieldDescriptor);
      fieldValidator = new FieldValidator();
      // BooleanValidator checks the value of the flag element.
      fieldValidator.setValidator(new BooleanValidator());
      fieldDescriptor.setValidator(fieldValidator);
   }

   public AccessMode getAccessMode() {
      return null;
   }

   public ClassDescriptor getExtends() {
      return null;
   }

   public FieldDescriptor getIdentity() {
      return this.identity;
   }

   public Class getJavaClass() {
      return ExportFileNameComplexTypeChoice.class;
   }

   public String getNameSpacePrefix() {
      return this.nsPrefix;
   }

   public String getNameSpaceURI() {
      return this.nsURI;
   }

   public TypeValidator getValidator() {
      return this;
   }

   public String getXMLName() {
      return this.xmlName;
   }
}
