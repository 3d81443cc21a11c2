/*
 * Tells Castor how HbvModelFilesComplexType maps to XML. The constructor registers seven element
 * descriptors, one per bean field, in schema sequence order. Each descriptor gets an anonymous
 * XMLFieldHandler that reads and writes the bean only through its getters and setters, plus a
 * FieldValidator carrying the field's rules. Castor's marshaller, unmarshaller and Validator
 * consult these descriptors, while the overridden getters report the bound Java class, the XML
 * element name and the namespace.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class HbvModelFilesComplexTypeDescriptor extends XMLClassDescriptorImpl  {



	private String nsPrefix;

	/**
	 * Every field descriptor below repeats this namespace in setNameSpaceURI, so a change here
	 * must be made there too or the elements and the type would sit in different namespaces.
	 */
	private String nsURI = "http://www.ixvodex.nl/fews";

	private String xmlName = "HbvModelFilesComplexType";



	private XMLFieldDescriptor identity;

	public HbvModelFilesComplexTypeDescriptor() {
		super();
		// With a sequence compositor the elements are expected in the order the descriptors are
		// added below, so reordering the addFieldDescriptor calls changes the XML order Castor
		// accepts and writes.
		setCompositorAsSequence();
		XMLFieldDescriptorImpl desc           = null;
		XMLFieldHandler handler        = null;
		FieldValidator fieldValidator = null;
		// -- initialize element descriptors
		desc = new XMLFieldDescriptorImpl(String.class, "_hbvInitializationFile", "hbvInitializationFile", NodeType.Element);
		// The String value is marked immutable, so Castor hands a finished value to setValue
		// instead of changing one in place.
		desc.setImmutable(true);
		handler = new XMLFieldHandler() {
			@Override
			public Object getValue( final Object object )
			throws IllegalStateException
			{
				final HbvModelFilesComplexType target = (HbvModelFilesComplexType) object;
				return target.getHbvInitializationFile();
			}
			@Override
			public void setValue( final Object object, final Object value)
			throws IllegalStateException, IllegalArgumentException
			{
				try {
					final HbvModelFilesComplexType target = (HbvModelFilesComplexType) object;
					target.setHbvInitializationFile( (String) value);
				}
				catch (final Exception ex) {
					// Any failure, such as a ClassCastException when the object or value has the
					// wrong type, is rethrown as IllegalStateException carrying only the original
					// exception's text, not the exception itself as cause.
					throw new IllegalStateException(ex.toString());
				}
			}
			@Override
			public Object newInstance( final Object parent ) {
				// No object has to be created for a String element, so null is returned; only the
				// propertiesFile handler further down builds a new instance here.
				return null;
			}
		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Single-valued: at most one hbvInitializationFile element maps to this one field.
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _hbvInitializationFile
		fieldValidator = new FieldValidator();
		final StringValidator stringValidator = new StringValidator();
		// Paths longer than 255 characters fail validation.
		stringValidator.setMaxLength( 255 );
		// Whitespace is preserved, so the pattern below sees leading and trailing blanks as they
		// are.
		stringValidator.setWhiteSpace("preserve");
		// The value must be one non-blank character or start and end with non-blank characters:
		// "a" and "run log.txt" pass, " run.txt" and "run.txt " fail.
		stringValidator.addPattern( "([^\\s])|([^\\s].*[^\\s])" );
		fieldValidator.setValidator(stringValidator);
		desc.setValidator(fieldValidator);
		// -- initialize element descriptors

		desc = new XMLFieldDescriptorImpl(String.class, "_ptqFile", "ptqFile", NodeType.Element);
		desc.setImmutable(true);
		handler = new XMLFieldHandler() {
			@Override
			public Object getValue( final Object object )
			throws IllegalStateException
			{
				final HbvModelFilesComplexType target = (HbvModelFilesComplexType) object;
				return target.getPtqFile();
			}
			@Override
			public void setValue( final Object object, final Object value)
			throws IllegalStateException, IllegalArgumentException
			{
				try {
					final HbvModelFilesComplexType target = (HbvModelFilesComplexType) object;
					target.setPtqFile( (String) value);
				}
				catch (final Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}
			@Override
			public Object newInstance( final Object parent ) {
				return null;
			}
		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _ptqFile
		fieldValidator = new FieldValidator();
		final StringValidator stringValidator2 = new StringValidator();
		stringValidator2.setMaxLength( 255 );
		stringValidator2.setWhiteSpace("preserve");
		stringValidator2.addPattern( "([^\\s])|([^\\s].*[^\\s])" );
		fieldValidator.setValidator(stringValidator2);
		desc.setValidator(fieldValidator);
		// -- initialize element descriptors

		desc = new XMLFieldDescriptorImpl(String.class, "_damFlowFile", "damFlowFile", NodeType.Element);
		desc.setImmutable(true);
		handler = new XMLFieldHandler() {
			@Override
			public Object getValue( final Object object )
			throws IllegalStateException
			{
				final HbvModelFilesComplexType target = (HbvModelFilesComplexType) object;
				return target.getDamFlowFile();
			}
			@Override
			public void setValue( final Object object, final Object value)
			throws IllegalStateException, IllegalArgumentException
			{
				try {
					final HbvModelFilesComplexType target = (HbvModelFilesComplexType) object;
					target.setDamFlowFile( (String) value);
				}
				catch (final Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}
			@Override
			public Object newInstance( final Object parent ) {
				return null;
			}
		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _damFlowFile
		fieldValidator = new FieldValidator();
		final StringValidator stringValidator3 = new StringValidator();
		stringValidator3.setMaxLength( 255 );
		stringValidator3.setWhiteSpace("preserve");
		stringValidator3.addPattern( "([^\\s])|([^\\s].*[^\\s])" );
		fieldValidator.setValidator(stringValidator3);
		desc.setValidator(fieldValidator);
		// -- initialize element descriptors

		desc = new XMLFieldDescriptorImpl(String.class, "_resFile", "resFile", NodeType.Element);
		desc.setImmutable(true);
		handler = new XMLFieldHandler() {
			@Override
			public Object getValue( final Object object )
			throws IllegalStateException
			{
				final HbvModelFilesComplexType target = (HbvModelFilesComplexType) object;
				return target.getResFile();
			}
			@Override
			public void setValue( final Object object, final Object value)
			throws IllegalStateException, IllegalArgumentException
			{
				try {
					final HbvModelFilesComplexType target = (HbvModelFilesComplexType) object;
					target.setResFile( (String) value);
				}
				catch (final Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}
			@Override
			public Object newInstance( final Object parent ) {
				return null;
			}
		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// resFile is the only field marked required; the other four string fields may be left out.
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _resFile
		fieldValidator = new FieldValidator();
		// With minOccurs 1, validate rejects an object whose resFile is null.
		fieldValidator.setMinOccurs(1);
		final StringValidator stringValidator4 = new StringValidator();
		stringValidator4.setMaxLength( 255 );
		stringValidator4.setWhiteSpace("preserve");
		stringValidator4.addPattern( "([^\\s])|([^\\s].*[^\\s])" );
		fieldValidator.setValidator(stringValidator4);
		desc.setValidator(fieldValidator);
		// -- initialize element descriptors

		desc = new XMLFieldDescriptorImpl(String.class, "_logFile", "logFile", NodeType.Element);
		desc.setImmutable(true);
		handler = new XMLFieldHandler() {
			@Override
			public Object getValue( final Object object )
			throws IllegalStateException
			{
				final HbvModelFilesComplexType target = (HbvModelFilesComplexType) object;
				return target.getLogFile();
			}
			@Override
			public void setValue( final Object object, final Object value)
			throws IllegalStateException, IllegalArgumentException
			{
				try {
					final HbvModelFilesComplexType target = (HbvModelFilesComplexType) object;
					target.setLogFile( (String) value);
				}
				catch (final Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}
			@Override
			public Object newInstance( final Object parent ) {
				return null;
			}
		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _logFile
		fieldValidator = new FieldValidator();
		final StringValidator stringValidator5 = new StringValidator();
		stringValidator5.setMaxLength( 255 );
		stringValidator5.setWhiteSpace("preserve");
		stringValidator5.addPattern( "([^\\s])|([^\\s].*[^\\s])" );
		fieldValidator.setValidator(stringValidator5);
		desc.setValidator(fieldValidator);
		// -- initialize element descriptors

		desc = new XMLFieldDescriptorImpl(HbvModelPropertiesFilesComplexType.class, "_propertiesFile", "propertiesFile", NodeType.Element);
		// This handler is not marked immutable, because Castor fills the nested object's own child
		// elements after creating it.
		handler = new XMLFieldHandler() {
			@Override
			public Object getValue( final Object object ) throws IllegalStateException {
				final HbvModelFilesComplexType target = (HbvModelFilesComplexType) object;
				return target.getPropertiesFile();
			}
			@Override
			public void setValue( final Object object, final Object value) throws IllegalStateException, IllegalArgumentException
			{
				try {
					final HbvModelFilesComplexType target = (HbvModelFilesComplexType) object;
					target.setPropertiesFile( (HbvModelPropertiesFilesComplexType) value);
				}
				catch (final Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}
			@Override
			public Object newInstance( final Object parent ) {
				// The new instance starts with the defaults its constructor sets (info.par,
				// ptqw.key, seq.par, dam.key), so child elements absent from the XML keep those
				// names.
				return new HbvModelPropertiesFilesComplexType();
			}
		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _propertiesFile
		fieldValidator = new FieldValidator();
		// No type validator is attached, so only the FieldValidator's default occurrence rules
		// apply to this field itself.
		desc.setValidator(fieldValidator);
		// -- initialize element descriptors

		desc = new XMLFieldDescriptorImpl(boolean.class, "_deleteDosptqFile", "deleteDosptqFile", NodeType.Element);
		handler = new XMLFieldHandler() {
			@Override
			public Object getValue( final Object object )
			throws IllegalStateException
			{
				final HbvModelFilesComplexType target = (HbvModelFilesComplexType) object;
				// While the has-flag is false, null is returned instead of the field's value, so
				// an unset flag counts as absent even though getDeleteDosptqFile would report
				// true.
				if(!target.hasDeleteDosptqFile())
					return null;
				// The primitive is boxed because the handler interface works with Objects.
				return new Boolean(target.getDeleteDosptqFile());
			}
			@Override
			public void setValue( final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
				try {
					final HbvModelFilesComplexType target = (HbvModelFilesComplexType) object;
					// A null value only clears the has-flag via deleteDeleteDosptqFile;
					// _deleteDosptqFile keeps its last value, true unless set otherwise.
					if(value == null){
						target.deleteDeleteDosptqFile();
						return;
					}
					// Setting the value through setDeleteDosptqFile also sets the has-flag, so a
					// later getValue returns it instead of null.
					target.setDeleteDosptqFile( ((Boolean) value).booleanValue() );
				}
				catch (final Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}
			@Override
			public Object newInstance( final Object parent ) {
				return null;
			}
		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _deleteDosptqFile
		fieldValidator = new FieldValidator();
		// The value is checked as a boolean by Castor's BooleanValidator.
		final BooleanValidator typeValidator = new BooleanValidator();
		fieldValidator.setValidator( typeValidator );
		desc.setValidator(fieldValidator);
	}


	@Override
	public AccessMode getAccessMode() {
		return null;
	}

	@Override
	public ClassDescriptor getExtends() {
		// No base class descriptor is given, so every field of the type comes from the descriptors
		// added in the constructor.
		return null;
	}

	@Override
	public FieldDescriptor getIdentity() {
		return this.identity;
	}

	@Override
	public Class getJavaClass() {
		// Binds this descriptor to the bean class the handlers above cast to.
		return nl.ixvodex.fews.castor.HbvModelFilesComplexType.class;
	}

	@Override
	public String getNameSpacePrefix() {
		return this.nsPrefix;
	}

	@Override
	public String getNameSpaceURI() {
		return this.nsURI;
	}

	@Override
	public TypeValidator getValidator() {
		// The descriptor validates instances itself; XMLClassDescriptorImpl runs the
		// FieldValidator set on each field descriptor.
		return this;
	}

	@Override
	public String getXMLName() {
		// Element name used for the type, "HbvModelFilesComplexType", paired with nsURI.
		return this.xmlName;
	}


}
