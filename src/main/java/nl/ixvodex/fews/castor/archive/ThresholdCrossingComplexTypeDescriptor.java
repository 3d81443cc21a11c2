/*
 * Tells Castor how ThresholdCrossingComplexType maps onto XML: a sequence of two required child
 * elements in the archive namespace, thresholdId then value. The constructor builds each field
 * descriptor, wires it to the type's accessors and attaches a FieldValidator that needs one
 * occurrence, plus a type validator. The id must be 1 to 64 characters with whitespace kept, while
 * the float gets a FloatValidator with no bounds set. The overridden getters report the bound
 * class, XML name and namespace, and getValidator returns this.
 */
package nl.ixvodex.fews.castor.archive;

@SuppressWarnings("rawtypes") 
public class ThresholdCrossingComplexTypeDescriptor 
        extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews/archive";
    private String xmlName = "ThresholdCrossingComplexType";


    private org.exolab.castor.xml.XMLFieldDescriptor identity;


    public ThresholdCrossingComplexTypeDescriptor( ) {
        super( );

        // With a sequence compositor, thresholdId must come before value, following the order of
        // the addFieldDescriptor calls.
        setCompositorAsSequence( );
        
        @SuppressWarnings({ "unused", "unchecked" })
        Object objectRef;
        @SuppressWarnings("unused")
        Class<String> elemDef;
        @SuppressWarnings("unused")
        Class<String> fieldType;
        org.exolab.castor.xml.FieldValidator typeValidator;


        final 
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _thresholdIdDesc 
                = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        java.lang.String.class, "_thresholdId", "thresholdId", 
                        org.exolab.castor.xml.NodeType.Element );
        _thresholdIdDesc.setImmutable(true);

        // This handler takes only the getter and setter, with no factory for new instances.
        _thresholdIdDesc.setHandler( 
                new org.exolab.castor.xml.XmlFieldGetterSetter( 
                        nl.ixvodex.fews.castor.archive.ThresholdCrossingComplexType::getThresholdId,
                        nl.ixvodex.fews.castor.archive.ThresholdCrossingComplexType::setThresholdId ) );

              _thresholdIdDesc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
              _thresholdIdDesc.setRequired(true);
              _thresholdIdDesc.setMultivalued(false);

        addFieldDescriptor(_thresholdIdDesc);
        
        //-- validation code for: _thresholdIdDesc
        typeValidator = new org.exolab.castor.xml.FieldValidator( );
        typeValidator.setMinOccurs(1);
        { //-- local scope
          org.exolab.castor.xml.validators.StringValidator typeValidator0
               = new org.exolab.castor.xml.validators.StringValidator( );
          // Length is counted as written, since whitespace is preserved: " a" counts as 2 and
          // passes, an empty id fails the minimum of 1, and a 65-character id fails the maximum of
          // 64.
          typeValidator0.setMinLength(1);
          typeValidator0.setMaxLength(64);
          typeValidator0.setWhiteSpace("preserve");
          typeValidator.setValidator(typeValidator0);
        }
        _thresholdIdDesc.setValidator(typeValidator);


        // A primitive float field, so it cannot be null; its presence is tracked separately by
        // hasValue.
        final 
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _valueDesc 
                = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        float.class, "_value", "value", 
                        org.exolab.castor.xml.NodeType.Element );

        // The extra hasValue reference is passed so that the handler can tell an unset value,
        // which reads as 0.0, from one that was actually set.
        _valueDesc.setHandler( 
                new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(
                        nl.ixvodex.fews.castor.archive.ThresholdCrossingComplexType::getValue, 
                        nl.ixvodex.fews.castor.archive.ThresholdCrossingComplexType::hasValue,
                        nl.ixvodex.fews.castor.archive.ThresholdCrossingComplexType::setValue ) );

              _valueDesc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
              _valueDesc.setRequired(true);
              _valueDesc.setMultivalued(false);

        addFieldDescriptor(_valueDesc);
        
        //-- validation code for: _valueDesc
        typeValidator = new org.exolab.castor.xml.FieldValidator( );
        typeValidator.setMinOccurs(1);
        { //-- local scope          
                // No minimum or maximum is set on the FloatValidator, so any float value passes
                // its range check.
                org.exolab.castor.xml.validators.FloatValidator typeValidator1 
                    = new org.exolab.castor.xml.validators.FloatValidator();
              typeValidator.setValidator(typeValidator1);
        }
        _valueDesc.setValidator(typeValidator);
    }
    
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode and no parent descriptor; only the two fields registered above describe
        // the type.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.archive.ThresholdCrossingComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // Returning this is the route by which Validator reaches both field validators set in the
        // constructor.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
    
}
