/*
 * Tells Castor's XML framework how a ConfigFilesComplexType object maps to and from XML. The
 * constructor registers nine single-valued child elements in a fixed sequence. For each one, an
 * anonymous XMLFieldHandler casts the parent object and calls its matching getter or setter, and
 * creates an empty child object when the unmarshaller needs one. The overridden getters report the
 * Java class, element name and namespace that Castor uses to match this descriptor to the bean.
 */
package nl.ixvodex.fews.castor;

/**
 * Extends Castor's XMLClassDescriptorImpl, which keeps the field descriptors added in the
 * constructor; this class only fills them in and overrides the metadata getters.
 */
public class ConfigFilesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	/**
	 * Nothing in this class assigns nsPrefix, so getNameSpacePrefix returns null.
	 */
	private java.lang.String nsPrefix;
	/**
	 * Namespace reported by getNameSpaceURI. Each field descriptor below sets the same URI on its
	 * own, so changing it means editing ten places.
	 */
	private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
	/**
	 * Element name that Castor matches to this class when reading XML and writes when marshalling.
	 */
	private java.lang.String xmlName = "ConfigFilesComplexType";
	/**
	 * Returned by getIdentity; no code here assigns it, so it stays null.
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	public ConfigFilesComplexTypeDescriptor() {
		super();
		// With a sequence compositor, child elements are expected in the order their descriptors
		// are added below, so moving a block changes the required element order.
		setCompositorAsSequence();
		// desc, handler and fieldValidator are reused by all nine blocks. Each block must finish
		// configuring desc before the next block reassigns it.
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.xml.XMLFieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;

		// Arguments are the field's Java type, the internal field name, the XML element name and
		// the node kind. Element means the value is written as a child element, not as an
		// attribute.
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(RegionConfigFileComplexType.class, "_regionConfigFiles", "regionConfigFiles", org.exolab.castor.xml.NodeType.Element);
		handler = new org.exolab.castor.xml.XMLFieldHandler() {

			// Used when marshalling. The cast throws ClassCastException if the object is not a
			// ConfigFilesComplexType, and that exception is not wrapped here.
			public Object getValue(final java.lang.Object object) throws IllegalStateException {
				final ConfigFilesComplexType target = (ConfigFilesComplexType) object;
				return target.getRegionConfigFiles();
			}

			// Used while unmarshalling to store the built child object on the parent.
			public void setValue(final java.lang.Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
				try {
					final ConfigFilesComplexType target = (ConfigFilesComplexType) object;
					target.setRegionConfigFiles((RegionConfigFileComplexType) value);
				} catch (final java.lang.Exception ex) {
					// Any failure, including a ClassCastException from a value of the wrong type,
					// is rethrown as IllegalStateException. It carries only the original
					// exception's text, not the exception itself as its cause.
					throw new IllegalStateException(ex.toString());
				}
			}

			// Gives the unmarshaller an empty RegionConfigFileComplexType to fill from the
			// element's content; the parent argument is not used.
			public Object newInstance(final Object parent) {
				return new RegionConfigFileComplexType();
			}

		};
		// Without a handler Castor would have no way to read or write this field on the bean.
		desc.setHandler(handler);
		// The XML element must be in this namespace to match the field.
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Single-valued: one element maps to one field, and setValue replaces the value rather
		// than appending to it.
		desc.setMultivalued(false);
		// Registers the field as first in the sequence; the position comes only from the order of
		// these calls.
		addFieldDescriptor(desc);
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{
			// The validator is attached after addFieldDescriptor. This still takes effect because
			// the registered descriptor is this same object. No limits such as minimum or maximum
			// occurrences are set on it.
			desc.setValidator(fieldValidator);
		}

		// Second element in the sequence, with the same handler pattern for IdMapFilesComplexType.
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(IdMapFilesComplexType.class, "_idMapFiles", "idMapFiles", org.exolab.castor.xml.NodeType.Element);
		handler = new org.exolab.castor.xml.XMLFieldHandler() {

			public Object getValue(final java.lang.Object object) throws IllegalStateException {
				final ConfigFilesComplexType target = (ConfigFilesComplexType) object;
				return target.getIdMapFiles();
			}

			public void setValue(final java.lang.Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
				try {
					final ConfigFilesComplexType target = (ConfigFilesComplexType) object;
					target.setIdMapFiles((IdMapFilesComplexType) value);
				} catch (final java.lang.Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(final Object parent) {
				return new IdMapFilesComplexType();
			}

		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{
			desc.setValidator(fieldValidator);
		}

		// Third element. The constructor call spans two lines but takes the same four arguments as
		// the others.
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(UnitConversionsFilesComplexType.class, "_unitConversionsFiles", "unitConversionsFiles",
				org.exolab.castor.xml.NodeType.Element);
		handler = new org.exolab.castor.xml.XMLFieldHandler() {

			public Object getValue(final java.lang.Object object) throws IllegalStateException {
				final ConfigFilesComplexType target = (ConfigFilesComplexType) object;
				return target.getUnitConversionsFiles();
			}

			public void setValue(final java.lang.Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
				try {
					final ConfigFilesComplexType target = (ConfigFilesComplexType) object;
					target.setUnitConversionsFiles((UnitConversionsFilesComplexType) value);
				} catch (final java.lang.Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(final Object parent) {
				return new UnitConversionsFilesComplexType();
			}

		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{
			desc.setValidator(fieldValidator);
		}

		// Fourth element, flagConversionsFiles, mapped to FlagConversionsFilesComplexType.
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(FlagConversionsFilesComplexType.class, "_flagConversionsFiles", "flagConversionsFiles",
				org.exolab.castor.xml.NodeType.Element);
		handler = new org.exolab.castor.xml.XMLFieldHandler() {

			public Object getValue(final java.lang.Object object) throws IllegalStateException {
				final ConfigFilesComplexType target = (ConfigFilesComplexType) object;
				return target.getFlagConversionsFiles();
			}

			public void setValue(final java.lang.Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
				try {
					final ConfigFilesComplexType target = (ConfigFilesComplexType) object;
					target.setFlagConversionsFiles((FlagConversionsFilesComplexType) value);
				} catch (final java.lang.Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(final Object parent) {
				return new FlagConversionsFilesComplexType();
			}

		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{
			desc.setValidator(fieldValidator);
		}

		// Fifth element. The Java type is spelled WorkFlowConfigFilesComplexType, while the
		// element and field names use workflowConfigFiles.
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(WorkFlowConfigFilesComplexType.class, "_workflowConfigFiles", "workflowConfigFiles",
				org.exolab.castor.xml.NodeType.Element);
		handler = new org.exolab.castor.xml.XMLFieldHandler() {

			public Object getValue(final java.lang.Object object) throws IllegalStateException {
				final ConfigFilesComplexType target = (ConfigFilesComplexType) object;
				return target.getWorkflowConfigFiles();
			}

			public void setValue(final java.lang.Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
				try {
					final ConfigFilesComplexType target = (ConfigFilesComplexType) object;
					target.setWorkflowConfigFiles((WorkFlowConfigFilesComplexType) value);
				} catch (final java.lang.Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(final Object parent) {
				return new WorkFlowConfigFilesComplexType();
			}

		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{
			desc.setValidator(fieldValidator);
		}

		// Sixth element. workflowConfigFile is a single ConfigFileComplexType with its own field,
		// separate from the workflowConfigFiles element before it.
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ConfigFileComplexType.class, "_workflowConfigFile", "workflowConfigFile", org.exolab.castor.xml.NodeType.Element);
		handler = new org.exolab.castor.xml.XMLFieldHandler() {

			public Object getValue(final java.lang.Object object) throws IllegalStateException {
				final ConfigFilesComplexType target = (ConfigFilesComplexType) object;
				return target.getWorkflowConfigFile();
			}

			public void setValue(final java.lang.Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
				try {
					final ConfigFilesComplexType target = (ConfigFilesComplexType) object;
					target.setWorkflowConfigFile((ConfigFileComplexType) value);
				} catch (final java.lang.Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(final Object parent) {
				return new ConfigFileComplexType();
			}

		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{
			desc.setValidator(fieldValidator);
		}

		// Seventh element, moduleConfigFiles.
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ModuleConfigFilesComplexType.class, "_moduleConfigFiles", "moduleConfigFiles", org.exolab.castor.xml.NodeType.Element);
		handler = new org.exolab.castor.xml.XMLFieldHandler() {

			public Object getValue(final java.lang.Object object) throws IllegalStateException {
				final ConfigFilesComplexType target = (ConfigFilesComplexType) object;
				return target.getModuleConfigFiles();
			}

			public void setValue(final java.lang.Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
				try {
					final ConfigFilesComplexType target = (ConfigFilesComplexType) object;
					target.setModuleConfigFiles((ModuleConfigFilesComplexType) value);
				} catch (final java.lang.Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(final Object parent) {
				return new ModuleConfigFilesComplexType();
			}

		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{
			desc.setValidator(fieldValidator);
		}

		// Eighth element, moduleParameterFiles.
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ModuleParameterFilesComplexType.class, "_moduleParameterFiles", "moduleParameterFiles",
				org.exolab.castor.xml.NodeType.Element);
		handler = new org.exolab.castor.xml.XMLFieldHandler() {

			public Object getValue(final java.lang.Object object) throws IllegalStateException {
				final ConfigFilesComplexType target = (ConfigFilesComplexType) object;
				return target.getModuleParameterFiles();
			}

			public void setValue(final java.lang.Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
				try {
					final ConfigFilesComplexType target = (ConfigFilesComplexType) object;
					target.setModuleParameterFiles((ModuleParameterFilesComplexType) value);
				} catch (final java.lang.Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(final Object parent) {
				return new ModuleParameterFilesComplexType();
			}

		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{
			desc.setValidator(fieldValidator);
		}

		// Ninth and last element in the sequence, so a new element that follows it in the schema
		// would go as another block after this one.
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ModuleDataSetFilesComplexType.class, "_moduleDataSetFiles", "moduleDataSetFiles", org.exolab.castor.xml.NodeType.Element);
		handler = new org.exolab.castor.xml.XMLFieldHandler() {

			public Object getValue(final java.lang.Object object) throws IllegalStateException {
				final ConfigFilesComplexType target = (ConfigFilesComplexType) object;
				return target.getModuleDataSetFiles();
			}

			public void setValue(final java.lang.Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
				try {
					final ConfigFilesComplexType target = (ConfigFilesComplexType) object;
					target.setModuleDataSetFiles((ModuleDataSetFilesComplexType) value);
				} catch (final java.lang.Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(final Object parent) {
				return new ModuleDataSetFilesComplexType();
			}

		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{
			desc.setValidator(fieldValidator);
		}

	}

	/**
	 * Returns null, so this descriptor declares no access mode.
	 */
	@Override
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}

	/**
	 * Returns null: no parent class descriptor is declared, so no fields are inherited from
	 * another mapping.
	 */
	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}

	/**
	 * Returns the identity field, which is null because nothing here assigns it.
	 */
	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return identity;
	}

	/**
	 * Ties the ConfigFilesComplexType element to the bean class Castor instantiates.
	 */
	@Override
	public java.lang.Class getJavaClass() {
		return nl.ixvodex.fews.castor.ConfigFilesComplexType.class;
	}

	@Override
	public java.lang.String getNameSpacePrefix() {
		return nsPrefix;
	}

	/**
	 * Together with getXMLName, this returned namespace identifies the element this descriptor
	 * handles.
	 */
	@Override
	public java.lang.String getNameSpaceURI() {
		return nsURI;
	}

	/**
	 * The descriptor acts as its own type validator, so validation goes through the field
	 * validators registered in the constructor.
	 */
	@Override
	public org.exolab.castor.xml.TypeValidator getValidator() {
		return this;
	}

	@Override
	public java.lang.String getXMLName() {
		return xmlName;
	}

}
