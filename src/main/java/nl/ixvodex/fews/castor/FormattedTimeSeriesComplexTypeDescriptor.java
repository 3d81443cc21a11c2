package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class FormattedTimeSeriesComplexTypeDescriptor.
 */
@SuppressWarnings("serial")
public class FormattedTimeSeriesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

   //----------------------------/
   //- Class/Member Variables   -/
   //----------------------------/

   /**
    * Field identity.
    */
   private org.exolab.castor.xml.XMLFieldDescriptor identity;

   /**
    * Field nsPrefix.
    */
   private java.lang.String nsPrefix;

   /**
    * Field nsURI.
    */
   private java.lang.String nsURI;

   /**
    * Field xmlName.
    */
   private java.lang.String xmlName;

   //------------------------------------------------------------/
   //- Constructors -----------------------------------------------/
   //------------------------------------------------------------/

   public FormattedTimeSeriesComplexTypeDescriptor() {
      super();
      // Namespace URI and element name used when marshaling this type. nsPrefix is never assigned,
      // so no prefix is fixed here.
      nsURI = "http://www.ixvodex.nl/fews";
      xmlName = "FormattedTimeSeriesComplexType";
      XMLFieldDescriptorImpl desc           = null;
      FieldValidator        fieldValidator = null;
      //-- initialize attribute descriptors
      
      //-- initialize element descriptors
      
      //-- _content
      desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_content", "PCDATA", org.exolab.castor.xml.NodeType.Text);
      desc.setImmutable(true);
      // Getter and setter are wired by method reference. Renaming them in
      // FormattedTimeSeriesComplexType breaks compilation here instead of failing at runtime.
      desc.setHandler(new XmlFieldGetterSetter(FormattedTimeSeriesComplexType::getContent,
            FormattedTimeSeriesComplexType::setContent));
      // validation code for: _content
      fieldValidator = new FieldValidator();
      StringValidator typeValidator;
      { // -- local scope
         typeValidator = new StringValidator();
         // preserve keeps leading, trailing and internal whitespace of the content unchanged.
         typeValidator.setWhiteSpace("preserve");
         fieldValidator.setValidator(typeValidator);
      }
      desc.setValidator(fieldValidator);
      addFieldDescriptor(desc);
      
      //-- _numberFormatId
      desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_numberFormatId", "numberFormatId", org.exolab.castor.xml.NodeType.Attribute);
      desc.setImmutable(true);
      desc.setHandler(new XmlFieldGetterSetter(FormattedTimeSeriesComplexType::getNumberFormatId,
            FormattedTimeSeriesComplexType::setNumberFormatId));
      // validation code for: _numberFormatId
      fieldValidator = new FieldValidator();
      // A new StringValidator is assigned to the reused variable, so the content validator above
      // keeps its own settings.
      typeValidator = new StringValidator();
      // A set numberFormatId must be 1 to 64 characters long; the empty string fails validation.
      typeValidator.setMinLength(1);
       typeValidator.setMaxLength(64);
      typeValidator.setWhiteSpace("preserve");
      fieldValidator.setValidator(typeValidator);
      desc.setValidator(fieldValidator);
      addFieldDescriptor(desc);
      
   }

   //-----------/
   //- Methods -/
   //-----------/

   /**
    * Method getAccessMode.
    * 
    * @return the access mode specified for this class.
    */
   @Override
   public org.exolab.castor.mapping.AccessMode getAccessMode( )
   {
      // Null means no access mode is specified for this class.
      return null;
   }

   /**
    * Method getExtends.
    * 
    * @return the extends
    */
   @Override
   public org.exolab.castor.mapping.ClassDescriptor getExtends( )
   {
      // No base descriptor, so the only fields are those added in the constructor.
      return null;
   }

   /**
    * Method getIdentity.
    * 
    * @return the identity field, null if this class has no
    * identity.
    */
   @Override
   public org.exolab.castor.mapping.FieldDescriptor getIdentity( )
   {
      // identity is never assigned, so this always returns null.
      return identity;
   }

   /**
    * Method getJavaClass.
    * 
    * @return the Java class represented by this descriptor.
    */
   @Override
   public java.lang.Class getJavaClass( )
   {
      return nl.ixvodex.fews.castor.FormattedTimeSeriesComplexType.class;
   }

   /**
    * Method getNameSpacePrefix.
    * 
    * @return the namespace prefix to use when marshaling as XML.
    */
   @Override
   public java.lang.String getNameSpacePrefix( )
   {
      return nsPrefix;
   }

   /**
    * Method getNameSpaceURI.
    * 
    * @return the namespace URI used when marshaling and
    * unmarshaling as XML.
    */
   @Override
   public java.lang.String getNameSpaceURI( )
   {
      return nsURI;
   }

   /**
    * Method getValidator.
    * 
    * @return a specific validator for the class described by this
    * ClassDescriptor.
    */
   @Override
   public org.exolab.castor.xml.TypeValidator getValidator( )
   {
      // The descriptor acts as its own class validator, using the behaviour inherited from
      // XMLClassDescriptorImpl.
      return this;
   }

   /**
    * Method getXMLName.
    * 
    * @return the XML Name for the Class being described.
    */
   @Override
   public java.lang.String getXMLName( )
   {
      return xmlName;
   }

}
