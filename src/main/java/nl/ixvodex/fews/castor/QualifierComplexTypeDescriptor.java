/*
 * Maps QualifierComplexType to XML as id and name attributes, followed by a sequence of
 * description, shortName, child, group and attribute choice elements. The constructor registers
 * one descriptor per member, each with a handler built from the type's method references and a
 * validator holding its occurrence and length rules. Child elements are themselves
 * QualifierComplexType instances, so one qualifier can nest others as deeply as the input goes.
 * The getters report the Java class, XML name and namespace that Castor uses to match this
 * descriptor.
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

public class QualifierComplexTypeDescriptor extends XMLClassDescriptorImpl
{
   private String nsPrefix;
   private String nsURI       = "http://www.ixvodex.nl/fews";
   private String xmlName     = "QualifierComplexType";
   private XMLFieldDescriptor identity;
   
   public QualifierComplexTypeDescriptor()
   {
      super();
      // Under the sequence compositor, element order follows the order of the addFieldDescriptor
      // calls for element fields; the two attribute fields are not part of that order.
      setCompositorAsSequence();
      
      XMLFieldDescriptor temp   = null;
      org.exolab.castor.mapping.FieldHandler handler = null;
      FieldValidator fieldValidator = null;
      
      XMLFieldDescriptorImpl idField = null;
      XMLFieldDescriptorImpl nameField = null;
      XMLFieldDescriptorImpl descriptionField = null;
      XMLFieldDescriptorImpl shortNameField = null;
      XMLFieldDescriptorImpl childField = null;
      XMLFieldDescriptorImpl groupField = null;
      XMLFieldDescriptorImpl attributeChoiceField = null;
      
      //-- _id
      {
         handler = new XmlFieldGetterSetter(QualifierComplexType::getId, QualifierComplexType::setId);
         idField = new XMLFieldDescriptorImpl(
			java.lang.String.class, 
			"_id", 
			"id", 
			org.exolab.castor.xml.NodeType.Attribute
		 );
         idField.setImmutable(true);
         idField.setHandler(handler);
         
         // The id attribute is required: minOccurs 1 rejects a qualifier without one, and the
         // string validator allows 1 to 64 characters, so "q1" passes but a 65-character id fails.
         idField.setRequired(true);
         addFieldDescriptor(idField);
         
         //-- validation code for: _id
         fieldValidator = new FieldValidator();
         fieldValidator.setMinOccurs(1);
         { //-- local scope
            StringValidator stringValidator = new StringValidator();
            stringValidator.setMinLength(1);
            stringValidator.setMaxLength(64);
            stringValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(stringValidator);
         }
         idField.setValidator(fieldValidator);
      }
      
      //-- _name
      {
         handler = new XmlFieldGetterSetter(QualifierComplexType::getName, QualifierComplexType::setName);
         // The name attribute is optional, since setRequired is never called for it, but when
         // present it needs at least one character.
         nameField = new XMLFieldDescriptorImpl(
			java.lang.String.class, 
			"_name", 
			"name", 
			org.exolab.castor.xml.NodeType.Attribute
		 );
         nameField.setImmutable(true);
         nameField.setHandler(handler);
         
         addFieldDescriptor(nameField);
         
         //-- validation code for: _name
         fieldValidator = new FieldValidator();
         { //-- local scope
            StringValidator stringValidator = new StringValidator();
            stringValidator.setMinLength(1);
            stringValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(stringValidator);
         }
         nameField.setValidator(fieldValidator);
      }
      
      //-- _description
      {
         handler = new XmlFieldGetterSetter(
			QualifierComplexType::getDescription,
			QualifierComplexType::setDescription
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
      
      //-- _shortName
      {
         // Like description, shortName is an optional single-valued element whose text keeps its
         // whitespace.
         handler = new XmlFieldGetterSetter(
			QualifierComplexType::getShortName,
			QualifierComplexType::setShortName
		 );
         shortNameField = new XMLFieldDescriptorImpl(
			java.lang.String.class, 
			"_shortName", 
			"shortName", 
			org.exolab.castor.xml.NodeType.Element
		 );
         shortNameField.setImmutable(true);
         shortNameField.setHandler(handler);
         shortNameField.setNameSpaceURI("http://www.ixvodex.nl/fews");
         shortNameField.setMultivalued(false);
         
         addFieldDescriptor(shortNameField);
         
         //-- validation code for: _shortName
         fieldValidator = new FieldValidator();
         { //-- local scope
            StringValidator stringValidator = new StringValidator();
            stringValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(stringValidator);
         }
         shortNameField.setValidator(fieldValidator);
      }
      
      //-- _childList
      {
         // -- _childList
         handler = new XmlListFieldHandler<QualifierComplexType, QualifierComplexType>(QualifierComplexType::getChild, QualifierComplexType::addChild, QualifierComplexType::new
			         );
         // The list handler creates each unmarshalled child with the QualifierComplexType
         // constructor and appends it through addChild. When marshalling, it reads the list
         // through getChild, and each child element is a full qualifier with its own id and
         // children.
         childField = new XMLFieldDescriptorImpl(
			QualifierComplexType.class, 
			"_childList", 
			"child", 
			org.exolab.castor.xml.NodeType.Element
		 );
         
         childField.setHandler(handler);
         
         childField.setNameSpaceURI("http://www.ixvodex.nl/fews");
         // Multivalued together with minOccurs 0 allows any number of child elements, including
         // none.
         childField.setMultivalued(true);
         addFieldDescriptor(childField);
         
         //-- validation code for: _childList
         fieldValidator = new FieldValidator();
         fieldValidator.setMinOccurs(0);
         childField.setValidator(fieldValidator);
      }
      
      //-- _group
      {
         // Group follows the same optional, single-valued, whitespace-preserving pattern as
         // shortName.
         handler = new XmlFieldGetterSetter(QualifierComplexType::getGroup, QualifierComplexType::setGroup);
         groupField = new XMLFieldDescriptorImpl(
			java.lang.String.class, 
			"_group", 
			"group", 
			org.exolab.castor.xml.NodeType.Element
		 );
         groupField.setImmutable(true);
         groupField.setHandler(handler);
         groupField.setNameSpaceURI("http://www.ixvodex.nl/fews");
         groupField.setMultivalued(false);
         
         addFieldDescriptor(groupField);
         
         //-- validation code for: _group
         fieldValidator = new FieldValidator();
         { //-- local scope
            StringValidator stringValidator = new StringValidator();
            stringValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(stringValidator);
         }
         groupField.setValidator(fieldValidator);
      }
      
      //-- _attributeChoiceList
      {
         // -- _attributeChoiceList
         handler = new XmlListFieldHandler<QualifierComplexType, AttributeChoice>(
			QualifierComplexType::getAttributeChoice,
			QualifierComplexType::addAttributeChoice,
			AttributeChoice::new
		 );
         attributeChoiceField = new XMLFieldDescriptorImpl(
			AttributeChoice.class, 
			"_attributeChoiceList", 
			"-error-if-this-is-used-", 
			org.exolab.castor.xml.NodeType.Element
		 );
         
         attributeChoiceField.setHandler(handler);
         // As a container, the attribute choice items appear directly inside the qualifier
         // element, shaped by AttributeChoiceDescriptor, rather than under an element with this
         // field's own XML name.
         attributeChoiceField.setContainer(true);
         attributeChoiceField.setClassDescriptor(new AttributeChoiceDescriptor());
         
         attributeChoiceField.setMultivalued(true);
         addFieldDescriptor(attributeChoiceField);
         
         //-- validation code for: _attributeChoiceList
         fieldValidator = new FieldValidator();
         // Unlike the choice list in PropertiesComplexTypeDescriptor, this one is optional: it has
         // minOccurs 0 and no setRequired call, so a qualifier with no attribute choices still
         // validates.
         fieldValidator.setMinOccurs(0);
         attributeChoiceField.setValidator(fieldValidator);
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
      // identity is never assigned in this class, so this returns null.
      return identity;
   }
   
   public Class getJavaClass()
   {
      // Castor matches this descriptor to instances of this class.
      return QualifierComplexType.class;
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
      // The descriptor itself acts as the type validator that applies the field validators set up
      // in the constructor.
      return this;
   }
   
   public String getXMLName()
   {
      return xmlName;
   }
}
