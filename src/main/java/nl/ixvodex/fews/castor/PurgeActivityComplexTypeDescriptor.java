/*
 * Tells Castor how PurgeActivityComplexType maps to XML as a sequence of description,
 * includeSubdirectories, filter and minimumFileAge elements. Each block of the constructor binds
 * one element to the type's accessors through a handler chosen by the member's kind. Strings use a
 * plain getter/setter pair, the boolean uses an optional-primitive handler with the has and delete
 * methods, and the nested element uses a handler that can construct a new TimeSpanComplexType. The
 * validator attached to each field enforces its limits when validate or isValid runs on an
 * instance.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class PurgeActivityComplexTypeDescriptor extends XMLClassDescriptorImpl
{
   private String nsPrefix;
   private String nsURI       = "http://www.ixvodex.nl/fews";
   private String xmlName     = "PurgeActivityComplexType";
   private XMLFieldDescriptor identity;
   
   public PurgeActivityComplexTypeDescriptor()
   {
      super();
      // The sequence compositor expects elements in the order the descriptors are added:
      // description, includeSubdirectories, filter, minimumFileAge.
      setCompositorAsSequence();
      
      XMLFieldDescriptor temp   = null;
      org.exolab.castor.mapping.FieldHandler handler = null;
      FieldValidator fieldValidator = null;
      
      XMLFieldDescriptorImpl descriptionField = null;
      XMLFieldDescriptorImpl includeSubdirectoriesField = null;
      XMLFieldDescriptorImpl filterField = null;
      XMLFieldDescriptorImpl minimumFileAgeField = null;
      
      //-- _description
      {
         handler = new XmlFieldGetterSetter(
			PurgeActivityComplexType::getDescription,
			PurgeActivityComplexType::setDescription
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
            stringValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(stringValidator);
         }
         descriptionField.setValidator(fieldValidator);
      }
      
      //-- _includeSubdirectories
      {
         // The has method lets the marshaller skip the element when the flag is unset, and the
         // delete method clears that flag, so false and absent stay distinct.
         handler = new XmlOptionalPrimitiveFieldGetterSetter(
			PurgeActivityComplexType::getIncludeSubdirectories,
			PurgeActivityComplexType::hasIncludeSubdirectories,
			PurgeActivityComplexType::setIncludeSubdirectories,
			PurgeActivityComplexType::deleteIncludeSubdirectories
		 );
         includeSubdirectoriesField = new XMLFieldDescriptorImpl(
			boolean.class, 
			"_includeSubdirectories", 
			"includeSubdirectories", 
			org.exolab.castor.xml.NodeType.Element
		 );
         includeSubdirectoriesField.setHandler(handler);
         includeSubdirectoriesField.setNameSpaceURI("http://www.ixvodex.nl/fews");
         includeSubdirectoriesField.setMultivalued(false);
         
         addFieldDescriptor(includeSubdirectoriesField);
         
         //-- validation code for: _includeSubdirectories
         fieldValidator = new FieldValidator();
         { //-- local scope
            BooleanValidator booleanValidator = new BooleanValidator();
            fieldValidator.setValidator(booleanValidator);
         }
         includeSubdirectoriesField.setValidator(fieldValidator);
      }
      
      //-- _filter
      {
         handler = new XmlFieldGetterSetter(PurgeActivityComplexType::getFilter, PurgeActivityComplexType::setFilter);
         filterField = new XMLFieldDescriptorImpl(
			java.lang.String.class, 
			"_filter", 
			"filter", 
			org.exolab.castor.xml.NodeType.Element
		 );
         filterField.setImmutable(true);
         filterField.setHandler(handler);
         filterField.setNameSpaceURI("http://www.ixvodex.nl/fews");
         // Filter is the only required member of this type; together with minOccurs 1, a null
         // filter fails validation.
         filterField.setRequired(true);
         filterField.setMultivalued(false);
         
         addFieldDescriptor(filterField);
         
         //-- validation code for: _filter
         fieldValidator = new FieldValidator();
         fieldValidator.setMinOccurs(1);
         { //-- local scope
            StringValidator stringValidator = new StringValidator();
            // A filter may have at most 255 characters.
            stringValidator.setMaxLength(255);
            stringValidator.setWhiteSpace("preserve");
            // The pattern accepts a single non-whitespace character, or a string that starts and
            // ends with non-whitespace. For example, "*.log" and "a" pass, while " *.log", "*.log
            // " and an all-blank value fail.
            stringValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(stringValidator);
         }
         filterField.setValidator(fieldValidator);
      }
      
      //-- _minimumFileAge
      {
         // The supplier gives the unmarshaller a fresh TimeSpanComplexType to fill from the
         // minimumFileAge element before it is handed to setMinimumFileAge.
         handler = new XmlFieldGetterSetterNewInstance(
			PurgeActivityComplexType::getMinimumFileAge,
			PurgeActivityComplexType::setMinimumFileAge,
			TimeSpanComplexType::new
		 );
         minimumFileAgeField = new XMLFieldDescriptorImpl(
			TimeSpanComplexType.class, 
			"_minimumFileAge", 
			"minimumFileAge", 
			org.exolab.castor.xml.NodeType.Element
		 );
         minimumFileAgeField.setHandler(handler);
         minimumFileAgeField.setNameSpaceURI("http://www.ixvodex.nl/fews");
         minimumFileAgeField.setMultivalued(false);
         
         addFieldDescriptor(minimumFileAgeField);
         
         //-- validation code for: _minimumFileAge
         fieldValidator = new FieldValidator();
         // This validator carries no occurrence constraints, so a missing minimumFileAge is
         // accepted.
         minimumFileAgeField.setValidator(fieldValidator);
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
      return PurgeActivityComplexType.class;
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
      // Returning the descriptor makes it the type validator that applies the field validators
      // above.
      return this;
   }
   
   public String getXMLName()
   {
      return xmlName;
   }
}
