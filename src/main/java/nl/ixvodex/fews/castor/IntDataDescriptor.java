/*
 * Maps IntData to an intData element whose text is an int and whose attributes give bounds and
 * stepping. minVal and maxVal are required; allowAdjust and stepSize are optional. An int cannot
 * be null, so IntData pairs each value with a has-flag, and each handler here is given that
 * has-method along with the getter and setter. Optional handlers also get a delete method that
 * clears the flag. For example, <intData minVal="0" maxVal="10" stepSize="2">4</intData> sets
 * content 4, minVal 0, maxVal 10 and stepSize 2, and leaves allowAdjust unset.
 */
package nl.ixvodex.fews.castor;

public class IntDataDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{

    private java.lang.String nsPrefix;

    private java.lang.String nsURI= "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName= "intData";


    private org.exolab.castor.xml.XMLFieldDescriptor identity;

          //---------------------------------/
         //- Constructors -/
        //---------------------------------/

      public IntDataDescriptor() {
        // Unlike the other descriptors, no sequence compositor is set. intData has only text and
        // attributes, so there is no child element order to keep.
        super();
        java.lang.reflect.Field             castorInternalJavaMemberField=null;
        org.exolab.castor.mapping.FieldHandler  castorInternalHandler=null;
        org.exolab.castor.mapping.FieldDescriptor castorInternalFieldDescriptor=null;
        org.exolab.castor.xml.TypeValidator castorInternalTypeValidator=null;
        org.exolab.castor.xml.FieldValidator castorInternalFieldValidator=null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl castorInternalDescriptor=null;

      //-- initialization code for member variable descriptors

        //-- _content
    {
            // NodeType.Text maps _content to the element's character data. "PCDATA" is not used as
            // an element or attribute name.
            castorInternalDescriptor= new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_content", "PCDATA",  org.exolab.castor.xml.NodeType.Text);
            // Uses the optional handler with deleteContent. While no text is set, hasContent is
            // false but getContent still returns the int default 0, so callers must check
            // hasContent to tell unset from zero.
            castorInternalDescriptor.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(IntData::getContent, IntData::hasContent, IntData::setContent, IntData::deleteContent));
        addFieldDescriptor(castorInternalDescriptor);

//Validation code

    castorInternalFieldValidator = new org.exolab.castor.xml.FieldValidator();
    
    // No minOccurs is set, so the text may be absent; when present, the IntegerValidator checks it
    // with no range limits.
    castorInternalTypeValidator = new org.exolab.castor.xml.validators.IntegerValidator();
    castorInternalFieldValidator.setValidator(castorInternalTypeValidator);
    castorInternalDescriptor.setValidator(castorInternalFieldValidator);

}//-- _content
    //-- _maxVal  
      {
            castorInternalDescriptor= new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_maxVal",
                "maxVal",  org.exolab.castor.xml.NodeType.Attribute);
            // The required handler takes no delete method, which fits IntData, since it has no
            // deleteMaxVal.
            org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter castorInternalFieldHandler = new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(IntData::getMaxVal , IntData::hasMaxVal, IntData::setMaxVal );
            castorInternalDescriptor.setHandler(castorInternalFieldHandler);
            castorInternalDescriptor.setRequired(true);
        addFieldDescriptor(castorInternalDescriptor);

//validation code for: _maxVal
    castorInternalFieldValidator = new org.exolab.castor.xml.FieldValidator();
    
    // Together with setRequired(true), this makes validation demand a maxVal attribute.
    castorInternalFieldValidator.setMinOccurs(1);
    castorInternalTypeValidator = new org.exolab.castor.xml.validators.IntegerValidator();
    castorInternalFieldValidator.setValidator(castorInternalTypeValidator);
    castorInternalDescriptor.setValidator(castorInternalFieldValidator);

}//-- _maxVal
    //-- _minVal  
      {
            castorInternalDescriptor= new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_minVal",
                "minVal",  org.exolab.castor.xml.NodeType.Attribute);
            // Same handling as maxVal. Each bound is validated on its own as an integer; no check
            // here compares minVal with maxVal.
            org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter castorInternalFieldHandler = new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(IntData::getMinVal , IntData::hasMinVal, IntData::setMinVal );
            castorInternalDescriptor.setHandler(castorInternalFieldHandler);
            castorInternalDescriptor.setRequired(true);
        addFieldDescriptor(castorInternalDescriptor);

//validation code for: _minVal
    castorInternalFieldValidator = new org.exolab.castor.xml.FieldValidator();
    
    castorInternalFieldValidator.setMinOccurs(1);
    castorInternalTypeValidator = new org.exolab.castor.xml.validators.IntegerValidator();
    castorInternalFieldValidator.setValidator(castorInternalTypeValidator);
    castorInternalDescriptor.setValidator(castorInternalFieldValidator);

}//-- _minVal
    //-- _allowAdjust  
      {
            castorInternalDescriptor= new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_allowAdjust",
                "allowAdjust",  org.exolab.castor.xml.NodeType.Attribute);
            // allowAdjust defaults to false in IntData, so getAllowAdjust returns false both when
            // unset and when set to false. hasAllowAdjust is what separates the two.
            org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter castorInternalFieldHandler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(IntData::getAllowAdjust , IntData::hasAllowAdjust, IntData::setAllowAdjust, IntData::deleteAllowAdjust);
            castorInternalDescriptor.setHandler(castorInternalFieldHandler);
        addFieldDescriptor(castorInternalDescriptor);

//validation code for: _allowAdjust
    castorInternalFieldValidator = new org.exolab.castor.xml.FieldValidator();
    
    castorInternalTypeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
    castorInternalFieldValidator.setValidator(castorInternalTypeValidator);
    castorInternalDescriptor.setValidator(castorInternalFieldValidator);

}//-- _allowAdjust
    //-- _stepSize  
      {
            // Optional and checked by an IntegerValidator with no limits, so any int, including 0
            // or a negative step, passes.
            castorInternalDescriptor= new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_stepSize",
                "stepSize",  org.exolab.castor.xml.NodeType.Attribute);
            org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter castorInternalFieldHandler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(IntData::getStepSize , IntData::hasStepSize, IntData::setStepSize, IntData::deleteStepSize);
            castorInternalDescriptor.setHandler(castorInternalFieldHandler);
        addFieldDescriptor(castorInternalDescriptor);

//validation code for: _stepSize
    castorInternalFieldValidator = new org.exolab.castor.xml.FieldValidator();
    
    castorInternalTypeValidator = new org.exolab.castor.xml.validators.IntegerValidator();
    castorInternalFieldValidator.setValidator(castorInternalTypeValidator);
    castorInternalDescriptor.setValidator(castorInternalFieldValidator);

}//-- _stepSize
    
}

      public org.exolab.castor.mapping.AccessMode getAccessMode()
      {
          return null;
      }

      public org.exolab.castor.mapping.ClassDescriptor getExtends()
      {
          return null;
      }

      public org.exolab.castor.mapping.FieldDescriptor getIdentity()
      {
          return identity;
      }

      public java.lang.Class getJavaClass()
      {
          // Ties this descriptor to IntData, whose accessor method references are used by the
          // handlers above.
          return nl.ixvodex.fews.castor.IntData.class;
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
          // Returns itself, so IntData.validate runs each field validator configured in the
          // constructor.
          return this;
      }

      public java.lang.String getXMLName()
      {
          return xmlName;
      }

  
}
