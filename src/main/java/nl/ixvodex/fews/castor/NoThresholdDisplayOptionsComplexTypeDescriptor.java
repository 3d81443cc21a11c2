package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;

/**
* Class NoThresholdDisplayOptionsComplexTypeDescriptor.
*/
@SuppressWarnings("all")
public class NoThresholdDisplayOptionsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Never assigned, so getIdentity always returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public NoThresholdDisplayOptionsComplexTypeDescriptor() {
        super();
        xmlName = "NoThresholdDisplayOptionsComplexType";
        nsURI = "http://www.ixvodex.nl/fews";
      //-- set grouping compositor
      setCompositorAsSequence();
        // Sequence order puts color before backgroundOpaquenessPercentage in the XML, following
        // the order of the addFieldDescriptor calls.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.FieldValidator              fieldValidator  = null;

        //-- initialize element descriptors

        //-- _color
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_color", "color", org.exolab.castor.xml.NodeType.Element);
        // A String cannot be changed in place, so the handler sets a new value instead of mutating
        // the existing one.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(NoThresholdDisplayOptionsComplexType::getColor,
                NoThresholdDisplayOptionsComplexType::setColor));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _color
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // No minimum length is set, so an empty color passes validation.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _backgroundOpaquenessPercentage
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_backgroundOpaquenessPercentage", "backgroundOpaquenessPercentage", org.exolab.castor.xml.NodeType.Element);
        // The has and delete methods are passed so the handler can tell an unset percentage from
        // 0. The primitive field alone cannot hold "absent".
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(NoThresholdDisplayOptionsComplexType::getBackgroundOpaquenessPercentage,
                NoThresholdDisplayOptionsComplexType::hasBackgroundOpaquenessPercentage,
                NoThresholdDisplayOptionsComplexType::setBackgroundOpaquenessPercentage,
                NoThresholdDisplayOptionsComplexType::deleteBackgroundOpaquenessPercentage));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _backgroundOpaquenessPercentage
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.IntegerValidator typeValidator = new org.exolab.castor.xml.validators.IntegerValidator();
            // The bounds are inclusive: 0 and 100 pass, while -1 and 101 fail.
            typeValidator.setMinInclusive(0);
            typeValidator.setMaxInclusive(100);
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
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
	public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // null means no specific access mode is declared for this type.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends
     */
    @Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // null because this type extends no other described type.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
	public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.NoThresholdDisplayOptionsComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
	public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
	public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
	public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor itself acts as the validator for the class.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
	public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
