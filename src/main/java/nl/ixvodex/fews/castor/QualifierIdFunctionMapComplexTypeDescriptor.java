/*
 * Describes QualifierIdFunctionMapComplexType to Castor as an element with one required
 * externalQualifierFunction attribute. The constructor binds the attribute to the type's getter
 * and setter and attaches a validator that requires a value of at least one character. The
 * remaining methods report the class, XML name and namespace used to match the descriptor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class QualifierIdFunctionMapComplexTypeDescriptor extends XMLClassDescriptorImpl
{
   private String nsPrefix;
   private String nsURI       = "http://www.ixvodex.nl/fews";
   private String xmlName     = "QualifierIdFunctionMapComplexType";
   private XMLFieldDescriptor identity;
   
   public QualifierIdFunctionMapComplexTypeDescriptor()
   {
      // No compositor is set because the type has no child elements, only the attribute.
      super();
      
      XMLFieldDescriptor temp   = null;
      org.exolab.castor.mapping.FieldHandler handler = null;
      FieldValidator fieldValidator = null;
      
      XMLFieldDescriptorImpl externalQualifierFunctionField = null;
      
      //-- _externalQualifierFunction
      {
         handler = new XmlFieldGetterSetter(
			QualifierIdFunctionMapComplexType::getExternalQualifierFunction,
			QualifierIdFunctionMapComplexType::setExternalQualifierFunction
		 );
         externalQualifierFunctionField = new XMLFieldDescriptorImpl(
			java.lang.String.class, 
			"_externalQualifierFunction", 
			"externalQualifierFunction", 
			org.exolab.castor.xml.NodeType.Attribute
		 );
         externalQualifierFunctionField.setImmutable(true);
         externalQualifierFunctionField.setHandler(handler);
         
         // Required together with minOccurs 1 makes a missing attribute a validation error, and
         // minLength 1 also rejects a value with no characters.
         externalQualifierFunctionField.setRequired(true);
         addFieldDescriptor(externalQualifierFunctionField);
         
         //-- validation code for: _externalQualifierFunction
         fieldValidator = new FieldValidator();
         fieldValidator.setMinOccurs(1);
         { //-- local scope
            StringValidator stringValidator = new StringValidator();
            stringValidator.setMinLength(1);
            // Because whitespace is preserved, a value made only of spaces still meets the minimum
            // length of 1.
            stringValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(stringValidator);
         }
         externalQualifierFunctionField.setValidator(fieldValidator);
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
      // identity is never assigned, so this returns null.
      return identity;
   }
   
   public Class getJavaClass()
   {
      return QualifierIdFunctionMapComplexType.class;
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
      return this;
   }
   
   public String getXMLName()
   {
      return xmlName;
   }
}
