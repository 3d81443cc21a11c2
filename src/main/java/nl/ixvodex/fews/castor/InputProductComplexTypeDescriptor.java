/*
 * Describes to Castor how InputProductComplexType maps to XML. The constructor builds one field
 * descriptor per member and registers each with addFieldDescriptor, and the getters below report
 * the Java class, element name and namespace. Five required attributes carry a product id and
 * forecast and product dates and times. A repeated inputProduct child element holds nested
 * instances of the same type, so products can nest to any depth. Each descriptor gets a handler
 * that reaches the object through its getter and setter, plus a FieldValidator that validation
 * reaches through getValidator.
 */
package nl.ixvodex.fews.castor;

public class InputProductComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{

    /**
     * Nothing here assigns this, so getNameSpacePrefix returns null and this descriptor fixes no
     * prefix.
     */
    private java.lang.String nsPrefix;

    /**
     * The same literal is given to the inputProduct child descriptor, so nested products stay in
     * this namespace.
     */
    private java.lang.String nsURI= "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName= "InputProductComplexType";


    /**
     * The constructor never sets this, so getIdentity returns null and the type has no identity
     * field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

      public InputProductComplexTypeDescriptor() {
        super();
        // With a sequence compositor, child elements are expected in the order their descriptors
        // are added. Only inputProduct is an element here; the others are attributes, and XML
        // gives attributes no order.
        setCompositorAsSequence();
        java.lang.reflect.Field             castorInternalJavaMemberField=null;
        org.exolab.castor.mapping.FieldHandler  castorInternalHandler=null;
        org.exolab.castor.mapping.FieldDescriptor castorInternalFieldDescriptor=null;
        org.exolab.castor.xml.validators.StringValidator             castorInternalStringValidator=null ;
        org.exolab.castor.xml.TypeValidator castorInternalTypeValidator=null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl castorInternalDescriptor=null;
        org.exolab.castor.xml.FieldValidator castorInternalFieldValidator=null;

        //-- _productId
    {
            // The second argument is the Java field name and the third the attribute name as
            // written in XML, so renaming either side must be matched here.
            castorInternalDescriptor= new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_productId", "productId",  org.exolab.castor.xml.NodeType.Attribute);
            // The handler reads and writes through these method references, so a renamed accessor
            // breaks this line at compile time rather than at run time.
            castorInternalDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter( InputProductComplexType::getProductId , InputProductComplexType::setProductId));
            castorInternalDescriptor.setRequired(true);
        castorInternalDescriptor.setImmutable(true);
        addFieldDescriptor(castorInternalDescriptor);

//validation code for: _productId
    castorInternalFieldValidator = new org.exolab.castor.xml.FieldValidator();
    
    // A required attribute: validation fails when productId is absent.
    castorInternalFieldValidator.setMinOccurs(1);
    castorInternalStringValidator = new org.exolab.castor.xml.validators.StringValidator();
                    // Length must be 1 to 64 characters. An empty id fails, a 65-character id
                    // fails, and "P1" passes. With whitespace "preserve", spaces count toward the
                    // length, so " P1 " is measured as 4.
                    castorInternalStringValidator.setMinLength(1);
    castorInternalStringValidator.setMaxLength(64);
    castorInternalStringValidator.setWhiteSpace("preserve");
    castorInternalFieldValidator.setValidator(castorInternalStringValidator);
    castorInternalDescriptor.setValidator(castorInternalFieldValidator);

}//-- _productId
          //-- _forecastDate  
      {
            castorInternalDescriptor= new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(org.exolab.castor.types.Date.class, "_forecastDate",
                "forecastDate",  org.exolab.castor.xml.NodeType.Attribute);
            // Besides the getter and setter, the handler gets Date.parseDate to turn the attribute
            // text into a Castor Date, and the Date constructor for a fresh instance.
            org.exolab.castor.xml.XmlFieldGetterSetterParserNewInstance castorInternalFieldHandler = new org.exolab.castor.xml.XmlFieldGetterSetterParserNewInstance(InputProductComplexType::getForecastDate , InputProductComplexType::setForecastDate, org.exolab.castor.types.Date::parseDate, org.exolab.castor.types.Date::new );
            castorInternalDescriptor.setHandler(castorInternalFieldHandler);
            castorInternalDescriptor.setRequired(true);
        addFieldDescriptor(castorInternalDescriptor);

//validation code for: _forecastDate
    castorInternalFieldValidator = new org.exolab.castor.xml.FieldValidator();
    
    castorInternalFieldValidator.setMinOccurs(1);
    // The DateTimeValidator checks both Date and Time fields in this class.
    castorInternalTypeValidator = new org.exolab.castor.xml.validators.DateTimeValidator();
    castorInternalFieldValidator.setValidator(castorInternalTypeValidator);
    castorInternalDescriptor.setValidator(castorInternalFieldValidator);

}//-- _forecastDate
    //-- _forecastTime  
      {
            castorInternalDescriptor= new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(org.exolab.castor.types.Time.class, "_forecastTime",
                "forecastTime",  org.exolab.castor.xml.NodeType.Attribute);
            // Same pattern as forecastDate, but with Time and its parseTime, so the time part is
            // parsed separately from the date part.
            org.exolab.castor.xml.XmlFieldGetterSetterParserNewInstance castorInternalFieldHandler = new org.exolab.castor.xml.XmlFieldGetterSetterParserNewInstance(InputProductComplexType::getForecastTime , InputProductComplexType::setForecastTime, org.exolab.castor.types.Time::parseTime, org.exolab.castor.types.Time::new );
            castorInternalDescriptor.setHandler(castorInternalFieldHandler);
            castorInternalDescriptor.setRequired(true);
        addFieldDescriptor(castorInternalDescriptor);

//validation code for: _forecastTime
    castorInternalFieldValidator = new org.exolab.castor.xml.FieldValidator();
    
    castorInternalFieldValidator.setMinOccurs(1);
    castorInternalTypeValidator = new org.exolab.castor.xml.validators.DateTimeValidator();
    castorInternalFieldValidator.setValidator(castorInternalTypeValidator);
    castorInternalDescriptor.setValidator(castorInternalFieldValidator);

}//-- _forecastTime
    //-- _productDate  
      {
            castorInternalDescriptor= new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(org.exolab.castor.types.Date.class, "_productDate",
                "productDate",  org.exolab.castor.xml.NodeType.Attribute);
            // Mirrors forecastDate for the product date; the two pairs are independent attributes,
            // and nothing here relates their values.
            org.exolab.castor.xml.XmlFieldGetterSetterParserNewInstance castorInternalFieldHandler = new org.exolab.castor.xml.XmlFieldGetterSetterParserNewInstance(InputProductComplexType::getProductDate , InputProductComplexType::setProductDate, org.exolab.castor.types.Date::parseDate, org.exolab.castor.types.Date::new );
            castorInternalDescriptor.setHandler(castorInternalFieldHandler);
            castorInternalDescriptor.setRequired(true);
        addFieldDescriptor(castorInternalDescriptor);

//validation code for: _productDate
    castorInternalFieldValidator = new org.exolab.castor.xml.FieldValidator();
    
    castorInternalFieldValidator.setMinOccurs(1);
    castorInternalTypeValidator = new org.exolab.castor.xml.validators.DateTimeValidator();
    castorInternalFieldValidator.setValidator(castorInternalTypeValidator);
    castorInternalDescriptor.setValidator(castorInternalFieldValidator);

}//-- _productDate
    //-- _productTime  
      {
            castorInternalDescriptor= new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(org.exolab.castor.types.Time.class, "_productTime",
                "productTime",  org.exolab.castor.xml.NodeType.Attribute);
            org.exolab.castor.xml.XmlFieldGetterSetterParserNewInstance castorInternalFieldHandler = new org.exolab.castor.xml.XmlFieldGetterSetterParserNewInstance(InputProductComplexType::getProductTime , InputProductComplexType::setProductTime, org.exolab.castor.types.Time::parseTime, org.exolab.castor.types.Time::new );
            castorInternalDescriptor.setHandler(castorInternalFieldHandler);
            castorInternalDescriptor.setRequired(true);
        addFieldDescriptor(castorInternalDescriptor);

//validation code for: _productTime
    castorInternalFieldValidator = new org.exolab.castor.xml.FieldValidator();
    
    castorInternalFieldValidator.setMinOccurs(1);
    castorInternalTypeValidator = new org.exolab.castor.xml.validators.DateTimeValidator();
    castorInternalFieldValidator.setValidator(castorInternalTypeValidator);
    castorInternalDescriptor.setValidator(castorInternalFieldValidator);

}//-- _productTime
    //-- _inputProductList  
      {
            // A list of child elements named inputProduct whose item type is this same class. No
            // class descriptor is attached here, unlike the container fields in the other
            // descriptors.
            castorInternalDescriptor= new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(InputProductComplexType.class, "_inputProductList",
                "inputProduct",  org.exolab.castor.xml.NodeType.Element);
            // getInputProduct supplies the list, addInputProduct appends one item per element, and
            // InputProductComplexType::new creates each item before it is filled.
            org.exolab.castor.xml.XmlListFieldHandler castorInternalFieldHandler = new org.exolab.castor.xml.XmlListFieldHandler<InputProductComplexType, InputProductComplexType>(InputProductComplexType::getInputProduct ,  InputProductComplexType::addInputProduct, InputProductComplexType::new );
            castorInternalDescriptor.setHandler(castorInternalFieldHandler);
                    castorInternalDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
            // Multivalued, so each inputProduct element adds an entry instead of replacing the
            // previous one.
            castorInternalDescriptor.setMultivalued(true);
        addFieldDescriptor(castorInternalDescriptor);

//validation code for: _inputProductList
            castorInternalFieldValidator = new org.exolab.castor.xml.FieldValidator();
    
    // A minimum of 0 and no maximum, so a product with no nested products is valid.
    castorInternalFieldValidator.setMinOccurs(0);
    castorInternalDescriptor.setValidator(castorInternalFieldValidator);

}//-- _inputProductList
    
}

      public org.exolab.castor.mapping.AccessMode getAccessMode()
      {
          return null;
      }

      public org.exolab.castor.mapping.ClassDescriptor getExtends()
      {
          // No parent descriptor, so every field of the type comes from this constructor alone.
          return null;
      }

      public org.exolab.castor.mapping.FieldDescriptor getIdentity()
      {
          return identity;
      }

      public java.lang.Class getJavaClass()
      {
          // Binds this descriptor to InputProductComplexType; Castor's default lookup pairs a
          // class with the class named after it plus "Descriptor".
          return nl.ixvodex.fews.castor.InputProductComplexType.class;
      }

      public java.lang.String getNameSpacePrefix()
      {
          return nsPrefix;
      }

      public java.lang.String getNameSpaceURI()
      {
          return nsURI;
      }

      public org.exolab.castor.xml.TypeValidator getValidator()
      {
          // The descriptor is its own TypeValidator, so validating an instance runs each field
          // descriptor's validator set in the constructor.
          return this;
      }

      public java.lang.String getXMLName()
      {
          return xmlName;
      }

  
}
