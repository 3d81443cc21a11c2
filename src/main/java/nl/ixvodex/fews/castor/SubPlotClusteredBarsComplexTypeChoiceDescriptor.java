package nl.ixvodex.fews.castor;

/**
 * Class SubPlotClusteredBarsComplexTypeChoiceDescriptor.
 */
@SuppressWarnings("serial")
public class SubPlotClusteredBarsComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field nsPrefix
	 */
	private java.lang.String nsPrefix;

	/**
	 * Field nsURI
	 */
	private java.lang.String nsURI;

	/**
	 * Field xmlName
	 */
	private java.lang.String xmlName;

	/**
	 * Field identity
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public SubPlotClusteredBarsComplexTypeChoiceDescriptor() {
		super();
		this.nsURI = "http://www.ixvodex.nl/fews";
		// Choice compositor: a valid instance holds only one of the two element kinds, bar or
		// timeSeriesSet. Both fields are still marked required, so whichever kind is used must be
		// present.
		this.setCompositorAsChoice();
		final java.lang.String fieldName = null;
		final Class<?> fieldType = null;
		final org.exolab.castor.xml.NodeType fieldNodeType = null;

		/*
		 * Element <bar>
		 */
		org.exolab.castor.xml.XmlListFieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;

		{ // -- local scope

			final org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(SubPlotClusteredBarComplexType.class, "_barList", "bar", org.exolab.castor.xml.NodeType.Element);
			// During unmarshalling each bar is created with the no-argument constructor and
			// appended through addBar in document order. Marshalling reads the bars through
			// getBar.
			handler = new org.exolab.castor.xml.XmlListFieldHandler<SubPlotClusteredBarsComplexTypeChoice, SubPlotClusteredBarComplexType>(
			    SubPlotClusteredBarsComplexTypeChoice::getBar,
			    SubPlotClusteredBarsComplexTypeChoice::addBar,
			    SubPlotClusteredBarComplexType::new);
			desc.setHandler(handler);
			desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
			desc.setRequired(true);
			desc.setMultivalued(true);
			this.addFieldDescriptor(desc);

			// -- validation code for: _barList
			fieldValidator = new org.exolab.castor.xml.FieldValidator();
			// A clustered-bar choice needs at least two bar elements, so a single bar fails
			// validation. No maximum is set, so any larger count passes.
			fieldValidator.setMinOccurs(2);
			desc.setValidator(fieldValidator);
		}

		/*
		 * Element <timeSeriesSet>
		 */
		{ // -- local scope

			final org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeSeriesSetComplexType.class, "_timeSeriesSetList", "timeSeriesSet", org.exolab.castor.xml.NodeType.Element);
			// Same wiring as for bar: new sets come from the no-argument constructor and are
			// appended in document order, and marshalling reads them through getTimeSeriesSet.
			handler = new org.exolab.castor.xml.XmlListFieldHandler<SubPlotClusteredBarsComplexTypeChoice, TimeSeriesSetComplexType>(
          SubPlotClusteredBarsComplexTypeChoice::getTimeSeriesSet,
  			  SubPlotClusteredBarsComplexTypeChoice::addTimeSeriesSet,
  			  TimeSeriesSetComplexType::new);
			desc.setHandler(handler);
			desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
			desc.setRequired(true);
			desc.setMultivalued(true);
			this.addFieldDescriptor(desc);

			// -- validation code for: _timeSeriesSetList
			fieldValidator = new org.exolab.castor.xml.FieldValidator();
			// When the timeSeriesSet form is chosen, at least one set must be present.
			fieldValidator.setMinOccurs(1);
			desc.setValidator(fieldValidator);
		}
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method getAccessMode.
	 * 
	 * @return the access mode specified for this class.
	 */
	@Override
  public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}

	/**
	 * Method getExtends.
	 * 
	 * @return the extended super class of this class.
	 */
	@Override
  public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no identity.
	 */
	@Override
  public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return this.identity;
	}

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	@Override
  public java.lang.Class<?> getJavaClass() {
		return SubPlotClusteredBarsComplexTypeChoice.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	@Override
  public java.lang.String getNameSpacePrefix() {
		return this.nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshaling and unmarshaling as XML.
	 */
	@Override
  public java.lang.String getNameSpaceURI() {
		return this.nsURI;
	}

	/**
	 * Method getValidator.
	 * 
	 * @return a specific validator for the class described by this
	 *         ClassDescriptor.
	 */
	@Override
  public org.exolab.castor.xml.TypeValidator getValidator() {
		// The descriptor serves as its own type validator, so validation uses the field validators
		// registered in the constructor.
		return this;
	}

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	@Override
  public java.lang.String getXMLName() {
		return this.xmlName;
	}
}
