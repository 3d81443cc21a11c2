/*
 * Tells Castor how EditorModuleDataSetFileComplexType maps to XML. The constructor registers one
 * field descriptor per child element, in the order the elements must appear. Each descriptor pairs
 * an XML name with a handler and a validator: the handler reads and writes the bean property
 * through method references, and the validator sets its occurrence rule. Two elements are required
 * and two are optional. The getters report the Java class, namespace and XML name, and
 * getValidator returns the descriptor itself, so validation runs through these same descriptors.
 */
package nl.ixvodex.fews.castor;

/**
 * Class descriptor for class nl.ixvodex.fews.castor.EditorModuleDataSetFileComplexType
 */
public class EditorModuleDataSetFileComplexTypeDescriptor extends
		org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	/**
	 * Never assigned in this class, so getNameSpacePrefix returns null.
	 */
	private String nsPrefix;

	private java.lang.String nsURI;

	private java.lang.String xmlName;

	/**
	 * Left null, because no field of this type is registered as an identity.
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	public EditorModuleDataSetFileComplexTypeDescriptor() {
		super();
		this.nsURI = "http://www.ixvodex.nl/fews";
		this.xmlName = "EditorModuleDataSetFileComplexType";
		// Sequence compositor: child elements are expected in the order their descriptors are
		// added below, so reordering the addFieldDescriptor calls changes the expected element
		// order.
		setCompositorAsSequence();

		// -- initialize element descriptors

		// -- _moduleDataSetFile
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl descModuleDataSetFile = null;
		org.exolab.castor.mapping.FieldHandler handlerModuleDataSetFile = null;
		org.exolab.castor.xml.FieldValidator fvModuleDataSetFile = null;
		// -- initialize element descriptor for: moduleDataSetFile
		descModuleDataSetFile = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.ConfigFileComplexType.class,
				"_moduleDataSetFile", "moduleDataSetFile",
				org.exolab.castor.xml.NodeType.Element);
		// The Java type is ConfigFileComplexType although the XML name is moduleDataSetFile. The
		// handler gets the bean's getter and setter plus ConfigFileComplexType::new, which gives
		// it a way to create a fresh child object for the element.
		handlerModuleDataSetFile = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
				EditorModuleDataSetFileComplexType::getModuleDataSetFile,
				EditorModuleDataSetFileComplexType::setModuleDataSetFile,
				ConfigFileComplexType::new);
		descModuleDataSetFile.setHandler(handlerModuleDataSetFile);
		descModuleDataSetFile
				.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Together with minOccurs 1 below, this makes an object or document without
		// moduleDataSetFile fail validation.
		descModuleDataSetFile.setRequired(true);
		descModuleDataSetFile.setMultivalued(false);
		// The order of registration fixes this element's position in the sequence, which is first.
		addFieldDescriptor(descModuleDataSetFile);

		// -- validation code for: _moduleDataSetFile
		fvModuleDataSetFile = new org.exolab.castor.xml.FieldValidator();
		// Zero occurrences of moduleDataSetFile is reported as a validation error.
		fvModuleDataSetFile.setMinOccurs(1);
		descModuleDataSetFile.setValidator(fvModuleDataSetFile);
		// -- _editorTextDisplay
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl descEditorTextDisplay = null;
		org.exolab.castor.mapping.FieldHandler handlerEditorTextDisplay = null;
		org.exolab.castor.xml.FieldValidator fvEditorTextDisplay = null;
		// -- initialize element descriptor for: editorTextDisplay
		descEditorTextDisplay = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.EditorTextDisplayComplexType.class,
				"_editorTextDisplay", "editorTextDisplay",
				org.exolab.castor.xml.NodeType.Element);
		handlerEditorTextDisplay = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
				EditorModuleDataSetFileComplexType::getEditorTextDisplay,
				EditorModuleDataSetFileComplexType::setEditorTextDisplay,
				EditorTextDisplayComplexType::new);
		descEditorTextDisplay.setHandler(handlerEditorTextDisplay);
		descEditorTextDisplay
				.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Same rule as moduleDataSetFile: editorTextDisplay is required and single-valued, so it
		// must appear exactly once.
		descEditorTextDisplay.setRequired(true);
		descEditorTextDisplay.setMultivalued(false);
		addFieldDescriptor(descEditorTextDisplay);

		// -- validation code for: _editorTextDisplay
		fvEditorTextDisplay = new org.exolab.castor.xml.FieldValidator();
		fvEditorTextDisplay.setMinOccurs(1);
		descEditorTextDisplay.setValidator(fvEditorTextDisplay);
		// -- _mapDisplayReference
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl descMapDisplayReference = null;
		org.exolab.castor.mapping.FieldHandler handlerMapDisplayReference = null;
		org.exolab.castor.xml.FieldValidator fvMapDisplayReference = null;
		// -- initialize element descriptor for: mapDisplayReference
		descMapDisplayReference = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.RefToMapDisplayComplexType.class,
				"_mapDisplayReference", "mapDisplayReference",
				org.exolab.castor.xml.NodeType.Element);
		handlerMapDisplayReference = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
				EditorModuleDataSetFileComplexType::getMapDisplayReference,
				EditorModuleDataSetFileComplexType::setMapDisplayReference,
				RefToMapDisplayComplexType::new);
		descMapDisplayReference.setHandler(handlerMapDisplayReference);
		descMapDisplayReference
				.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// There is no setRequired call, so mapDisplayReference is optional, but it still holds at
		// most one value.
		descMapDisplayReference.setMultivalued(false);
		addFieldDescriptor(descMapDisplayReference);

		// -- validation code for: _mapDisplayReference
		fvMapDisplayReference = new org.exolab.castor.xml.FieldValidator();
		// This validator is left at its defaults with no minimum occurrence, which keeps the
		// element optional.
		descMapDisplayReference.setValidator(fvMapDisplayReference);
		// -- _editorTimeSeriesDisplay
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl descEditorTimeSeriesDisplay = null;
		org.exolab.castor.mapping.FieldHandler handlerEditorTimeSeriesDisplay = null;
		org.exolab.castor.xml.FieldValidator fvEditorTimeSeriesDisplay = null;
		// -- initialize element descriptor for: editorTimeSeriesDisplay
		descEditorTimeSeriesDisplay = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.EditorTimeSeriesDisplayComplexType.class,
				"_editorTimeSeriesDisplay", "editorTimeSeriesDisplay",
				org.exolab.castor.xml.NodeType.Element);
		handlerEditorTimeSeriesDisplay = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
				EditorModuleDataSetFileComplexType::getEditorTimeSeriesDisplay,
				EditorModuleDataSetFileComplexType::setEditorTimeSeriesDisplay,
				EditorTimeSeriesDisplayComplexType::new);
		descEditorTimeSeriesDisplay.setHandler(handlerEditorTimeSeriesDisplay);
		descEditorTimeSeriesDisplay
				.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Optional like mapDisplayReference, and last in the sequence.
		descEditorTimeSeriesDisplay.setMultivalued(false);
		addFieldDescriptor(descEditorTimeSeriesDisplay);

		// -- validation code for: _editorTimeSeriesDisplay
		fvEditorTimeSeriesDisplay = new org.exolab.castor.xml.FieldValidator();
		descEditorTimeSeriesDisplay.setValidator(fvEditorTimeSeriesDisplay);
	}

	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}

	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}

	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return identity;
	}

	public Class getJavaClass() {
		return nl.ixvodex.fews.castor.EditorModuleDataSetFileComplexType.class;
	}

	public java.lang.String getNameSpacePrefix() {
		return nsPrefix;
	}

	public java.lang.String getNameSpaceURI() {
		return nsURI;
	}

	/**
	 * The descriptor acts as its own type validator, so validate() on the bean checks the field
	 * validators built in the constructor.
	 */
	public org.exolab.castor.xml.TypeValidator getValidator() {
		return this;
	}

	/**
	 * Local element name, matched together with nsURI when XML is read.
	 */
	public java.lang.String getXMLName() {
		return xmlName;
	}

}
