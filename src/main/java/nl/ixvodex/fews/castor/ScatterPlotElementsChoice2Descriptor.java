package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.TypeValidator;

/**
 * Class ScatterPlotElementsChoice2Descriptor.
 */
@SuppressWarnings("rawtypes")
public class ScatterPlotElementsChoice2Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{
	
	
	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/
	
	private java.lang.String nsPrefix;
	
	/**
	 * Namespace for this class. Each field descriptor below is given the same URI.
	 */
	private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
	
	private java.lang.String xmlName;
	
	private org.exolab.castor.xml.XMLFieldDescriptor identity;
	
	
	//----------------/
	//- Constructors -/
	//----------------/
	
	public ScatterPlotElementsChoice2Descriptor()
	{
		super();
		// Choice compositor: an instance is expected to carry one of the elements described below.
		setCompositorAsChoice();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl  temp    = null;
		org.exolab.castor.mapping.FieldHandler     handler = null;
		org.exolab.castor.xml.FieldValidator            fieldValidator = null;
		
		//-- initialize element descriptors
		
		//-- _createPairsByMatchingParameter
		temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_createPairsByMatchingParameter", "createPairsByMatchingParameter", org.exolab.castor.xml.NodeType.Element);
		// The has and delete references let Castor treat an unset boolean as absent rather than as
		// false.
		org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter optionalPrimitiveFieldGetterSetter = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
			ScatterPlotElementsChoice2::getCreatePairsByMatchingParameter, 
			ScatterPlotElementsChoice2::hasCreatePairsByMatchingParameter, 
			ScatterPlotElementsChoice2::setCreatePairsByMatchingParameter, 
			ScatterPlotElementsChoice2::deleteCreatePairsByMatchingParameter);
		temp.setHandler(optionalPrimitiveFieldGetterSetter);
		temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
		temp.setMultivalued(false);
		addFieldDescriptor(temp);
		
		//-- validation code for: _createPairsByMatchingParameter
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// The element text must be a valid boolean.
		fieldValidator.setValidator(new org.exolab.castor.xml.validators.BooleanValidator());
		temp.setValidator(fieldValidator);
		//-- _matchTimeSeriesPair
		temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.MatchTimeSeriesPairBy.class, "_matchTimeSeriesPair", "matchTimeSeriesPair", org.exolab.castor.xml.NodeType.Element);
		org.exolab.castor.xml.XmlFieldGetterSetter fieldGetterSetter = new org.exolab.castor.xml.XmlFieldGetterSetter(ScatterPlotElementsChoice2::getMatchTimeSeriesPair, ScatterPlotElementsChoice2::setMatchTimeSeriesPair);
		// EnumFieldHandler converts between the element text and MatchTimeSeriesPairBy through the
		// plain getter and setter.
		handler = new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.MatchTimeSeriesPairBy.class, fieldGetterSetter);
		temp.setHandler(handler);
		// Immutable means the value is replaced as a whole on unmarshalling, never modified in
		// place.
		temp.setImmutable(true);
		temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
		temp.setMultivalued(false);
		addFieldDescriptor(temp);
		
		//-- validation code for: _matchTimeSeriesPair
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// No type validator is attached to this field, unlike the boolean above.
		temp.setValidator(fieldValidator);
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
	public org.exolab.castor.mapping.AccessMode getAccessMode()
	{
		// Null means this descriptor specifies no access mode.
		return null;
	}
	
	/**
	 * Method getExtends.
	 * 
	 * @return the extends
	 */
	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends()
	{
		return null;
	}
	
	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no
	 * identity.
	 */
	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity()
	{
		// Never assigned, so it is always null: this class has no identity field.
		return identity;
	}
	
	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	@Override
	public Class getJavaClass()
	{
		return nl.ixvodex.fews.castor.ScatterPlotElementsChoice2.class;
	}
	
	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpacePrefix()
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
	public java.lang.String getNameSpaceURI()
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
	public TypeValidator getValidator()
	{
		// The descriptor itself acts as the type validator for ScatterPlotElementsChoice2.
		return this;
	}
	
	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	@Override
	public java.lang.String getXMLName()
	{
		// xmlName is never assigned in this class, so this returns null, as getNameSpacePrefix
		// does for nsPrefix.
		return xmlName;
	}
	
}
