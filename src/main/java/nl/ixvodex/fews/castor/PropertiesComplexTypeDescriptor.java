/*
 * Describes to Castor how PropertiesComplexType maps to XML: an optional description element
 * followed by one or more property choice items, in that order. The constructor builds one field
 * descriptor per member, pairs each with a handler made from the type's accessor method references
 * and with a validator, and registers it through addFieldDescriptor. The getters then report the
 * Java class, XML name and namespace used to match instances. Marshalling, unmarshalling and
 * validation of PropertiesComplexType all read these descriptors, and getValidator hands back the
 * descriptor itself.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class PropertiesComplexTypeDescriptor extends XMLClassDescriptorImpl
{
   /**
    * Never assigned, so getNameSpacePrefix returns null.
    */
   private String nsPrefix;
   private String nsURI       = "http://www.ixvodex.nl/fews";
   private String xmlName     = "PropertiesComplexType";
   /**
    * Never assigned, so getIdentity returns null and the type has no identity field.
    */
   private XMLFieldDescriptor identity;
   
   public PropertiesComplexTypeDescriptor()
   {
      super();
      // Under a sequence compositor, child elements are expected in the order their descriptors
      // are added below, with description first.
      setCompositorAsSequence();
      
      XMLFieldDescriptor temp   = null;
      org.exolab.castor.mapping.FieldHandler handler = null;
      FieldValidator fieldValidator = null;
      
      XMLFieldDescriptorImpl descriptionField = null;
      XMLFieldDescriptorImpl propertiesChoiceField = null;
      
      //-- _description
      {
         handler = new XmlFieldGetterSetter(
			PropertiesComplexType::getDescription,
			PropertiesComplexType::setDescription
		 );
         descriptionField = new XMLFieldDescriptorImpl(
			java.lang.String.class, 
			"_description", 
			"description", 
			org.exolab.castor.xml.NodeType.Element
		 );
         descriptionField.setImmutable(true);
         descriptionField.setHandler(handler);
         descriptionField.setNameSpaceURI("http://www.ixvodex.nl/fews");
         descriptionField.setMultivalued(false);
         
         addFieldDescriptor(descriptionField);
         
         //-- validation code for: _description
         fieldValidator = new FieldValidator();
         { //-- local scope
            StringValidator stringValidator = new StringValidator();
            // "preserve" keeps whitespace in the description text as written instead of collapsing
            // it before validation.
            stringValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(stringValidator);
         }
         descriptionField.setValidator(fieldValidator);
      }
      
      //-- _propertiesChoiceList
      {
         // -- _propertiesChoiceList
         handler = new XmlListFieldHandler<PropertiesComplexType, PropertiesChoice>(
			PropertiesComplexType::getPropertiesChoice,
			PropertiesComplexType::addPropertiesChoice,
			PropertiesChoice::new
		 );
         propertiesChoiceField = new XMLFieldDescriptorImpl(
			PropertiesChoice.class, 
			"_propertiesChoiceList", 
			"-error-if-this-is-used-", 
			org.exolab.castor.xml.NodeType.Element
		 );
         
         propertiesChoiceField.setHandler(handler);
         // As a container, the choice items are written and read directly inside this element
         // through PropertiesChoiceDescriptor, so no wrapper element with this field's own XML
         // name appears.
         propertiesChoiceField.setContainer(true);
         propertiesChoiceField.setClassDescriptor(new PropertiesChoiceDescriptor());
         
         // Required together with minOccurs 1 means a PropertiesComplexType with an empty choice
         // list fails validation, so isValid on such an instance returns false.
         propertiesChoiceField.setRequired(true);
         propertiesChoiceField.setMultivalued(true);
         addFieldDescriptor(propertiesChoiceField);
         
         //-- validation code for: _propertiesChoiceList
         fieldValidator = new FieldValidator();
         fieldValidator.setMinOccurs(1);
         propertiesChoiceField.setValidator(fieldValidator);
      }
   }
   
   
   public AccessMode getAccessMode()
   {
      return null;
   }
   
   public ClassDescriptor getExtends()
   {
      return null;
   }
   
   public FieldDescriptor getIdentity()
   {
      return identity;
   }
   
   public Class getJavaClass()
   {
      return PropertiesComplexType.class;
   }
   
   public String getNameSpacePrefix()
   {
      return nsPrefix;
   }
   
   public String getNameSpaceURI()
   {
      return nsURI;
   }
   
   public TypeValidator getValidator()
   {
      // The descriptor itself checks instances against the field validators registered in the
      // constructor.
      return this;
   }
   
   public String getXMLName()
   {
      return xmlName;
   }
}
