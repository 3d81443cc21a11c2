package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.TypeValidator;

/**
 * Class ScatterPlotElementsChoiceDescriptor.
 */
@SuppressWarnings("rawtypes")
public class ScatterPlotElementsChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{
	
	
	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/
	
	private java.lang.String nsPrefix;
	
	private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
	
	private java.lang.String xmlName;
	
	private org.exolab.castor.xml.XMLFieldDescriptor identity;
	
	
	//----------------/
	//- Constructors -/
	//----------------/
	
	public ScatterPlotElementsChoiceDescriptor()
	{
		super();
		// Choice compositor over the referencePoints and interactionLine elements.
		setCompositorAsChoice();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl  temp    = null;
		org.exolab.castor.xml.FieldValidator            fieldValidator = null;
		
		//-- initialize element descriptors
		
		//-- _referencePointsList
		temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReferencePointsComplexType.class, "_referencePointsList", "referencePoints", org.exolab.castor.xml.NodeType.Element);
		// The getter returns an array copy for marshalling. The adder appends one element per XML
		// element, and the constructor reference creates each element while unmarshalling.
		temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ScatterPlotElementsChoice, nl.ixvodex.fews.castor.ReferencePointsComplexType>(ScatterPlotElementsChoice::getReferencePoints,
			ScatterPlotElementsChoice::addReferencePoints, nl.ixvodex.fews.castor.ReferencePointsComplexType::new));
		temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Multivalued, so every repeated referencePoints element goes into the list.
		temp.setMultivalued(true);
		addFieldDescriptor(temp);
		
		//-- validation code for: _referencePointsList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// minOccurs 0, so an empty reference points list still validates.
		fieldValidator.setMinOccurs(0);
		temp.setValidator(fieldValidator);
		//-- _interactionLineList
		temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InteractionLineComplexType.class, "_interactionLineList", "interactionLine", org.exolab.castor.xml.NodeType.Element);
		// Same handler pattern as for reference points, bound to the interactionLine accessors.
		temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ScatterPlotElementsChoice, nl.ixvodex.fews.castor.InteractionLineComplexType>(ScatterPlotElementsChoice::getInteractionLine,
			ScatterPlotElementsChoice::addInteractionLine, nl.ixvodex.fews.castor.InteractionLineComplexType::new));
		temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
		temp.setMultivalued(true);
		addFieldDescriptor(temp);
		
		//-- validation code for: _interactionLineList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// minOccurs 0 also allows an empty interaction line list.
		fieldValidator.setMinOccurs(0);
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
		// Ties this descriptor to ScatterPlotElementsChoice for both marshalling and validation.
		return nl.ixvodex.fews.castor.ScatterPlotElementsChoice.class;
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
		return xmlName;
	}
	
}
