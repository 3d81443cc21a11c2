package nl.ixvodex.fews.castor;

/**
 * Class GridPlotComplexTypeChoice2Descriptor.
 */
@SuppressWarnings("unused")
public class GridPlotComplexTypeChoice2Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private java.lang.String nsPrefix;

	/**
	 * The same URI is set on each field descriptor below, so the class and its elements share one
	 * namespace.
	 */
	private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

	private java.lang.String xmlName;

	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public GridPlotComplexTypeChoice2Descriptor() {
		// The compositor set next marks the fields below as an XML schema choice group rather than
		// a sequence.
		super();

		// -- set grouping compositor
		this.setCompositorAsChoice();
		org.exolab.castor.mapping.FieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;

		// -- initialize element descriptors

		// -- _showThumbnailsPanel
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(Boolean.TYPE,
				"_showThumbnailsPanel", "showThumbnailsPanel", org.exolab.castor.xml.NodeType.Element);
		// The has and delete methods are passed along with get and set, so the handler can tell an
		// absent element from one holding false.
		desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(GridPlotComplexTypeChoice2::getShowThumbnailsPanel,
				GridPlotComplexTypeChoice2::hasShowThumbnailsPanel, GridPlotComplexTypeChoice2::setShowThumbnailsPanel,
				GridPlotComplexTypeChoice2::deleteShowThumbnailsPanel));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Each of these elements occurs at most once.
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _showThumbnailsPanel
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			// The type validator checks the field value against the boolean type.
			final org.exolab.castor.xml.validators.BooleanValidator typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		// -- _openEnsembleThumbnailsWindowWhenSelected
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(Boolean.TYPE, "_openEnsembleThumbnailsWindowWhenSelected",
				"openEnsembleThumbnailsWindowWhenSelected", org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(GridPlotComplexTypeChoice2::getOpenEnsembleThumbnailsWindowWhenSelected,
				GridPlotComplexTypeChoice2::hasOpenEnsembleThumbnailsWindowWhenSelected,
				GridPlotComplexTypeChoice2::setOpenEnsembleThumbnailsWindowWhenSelected,
				GridPlotComplexTypeChoice2::deleteOpenEnsembleThumbnailsWindowWhenSelected));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _openEnsembleThumbnailsWindowWhenSelected
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			final org.exolab.castor.xml.validators.BooleanValidator typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method getAccessMode.
	 * 
	 * @return the access mode specified for this class.
	 */
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		// Null means no access mode is given for this class.
		return null;
	}

	/**
	 * Method getExtends.
	 * 
	 * @return the extends
	 */
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		// Null means this type has no parent class descriptor.
		return null;
	}

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no identity.
	 */
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return identity;
	}

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	public java.lang.Class getJavaClass() {
		return nl.ixvodex.fews.castor.GridPlotComplexTypeChoice2.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	public java.lang.String getNameSpacePrefix() {
		// nsPrefix is never assigned, so no fixed namespace prefix is given.
		return nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshaling and unmarshaling as XML.
	 */
	public java.lang.String getNameSpaceURI() {
		return nsURI;
	}

	/**
	 * Method getValidator.
	 * 
	 * @return a specific validator for the class described by this
	 *         ClassDescriptor.
	 */
	public org.exolab.castor.xml.TypeValidator getValidator() {
		// XMLClassDescriptorImpl is itself a TypeValidator, so the descriptor serves as the
		// validator for its own class.
		return this;
	}

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	public java.lang.String getXMLName() {
		// xmlName is never assigned in this class, so this returns null.
		return xmlName;
	}

}
