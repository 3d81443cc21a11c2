package nl.ixvodex.fews.castor.pi;

/**
 * Class ModelParameterGroupComplexTypeChoiceDescriptor.
 */
public class ModelParameterGroupComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


	  //--------------------------/
	 //- Class/Member Variables -/
	//--------------------------/

	private java.lang.String nsPrefix;

	/**
	 * Namespace for this class. Each field descriptor sets the same URI on its element.
	 */
	private java.lang.String nsURI = "http://www.ixvodex.nl/fews/PI";

	private java.lang.String xmlName;

	private org.exolab.castor.xml.XMLFieldDescriptor identity;


	  //----------------/
	 //- Constructors -/
	//----------------/

	public ModelParameterGroupComplexTypeChoiceDescriptor() {
		super();
		// Marks parameter and ensemble as alternatives of a schema choice rather than a sequence.
		setCompositorAsChoice();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc          = null;
		org.exolab.castor.xml.XMLFieldHandler              handler       = null;
		org.exolab.castor.xml.FieldValidator               fieldValidator= null;


		//- initialize element descriptors

		//-- initialize element descriptor: parameter
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.ModelParameterComplexType.class, "_parameterList", "parameter", org.exolab.castor.xml.NodeType.Element);
		// Handler for the parameter elements. getValue gives the marshaller an array copy of the
		// list. setValue appends one unmarshalled element per call, so document order is kept.
		handler = (new org.exolab.castor.xml.XMLFieldHandler() {
			public java.lang.Object getValue(java.lang.Object object)
			throws IllegalStateException
			{
				nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice target = (nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice) object;
				return target.getParameter();
			}
			public void setValue(java.lang.Object object, java.lang.Object value)
			throws IllegalStateException, IllegalArgumentException
			{
				try {
					nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice target = (nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice) object;
					target.addParameter( (nl.ixvodex.fews.castor.pi.ModelParameterComplexType) value);
				} catch (java.lang.Exception ex) {
					// Any failure, including a ClassCastException from a value of the wrong type,
					// is rethrown with only its text; the original exception is not attached as
					// the cause.
					throw new IllegalStateException(ex.toString());
				}
			}
			public java.lang.Object newInstance(java.lang.Object parent) {
				// Supplies an empty child that the unmarshaller fills before setValue attaches it.
				return new nl.ixvodex.fews.castor.pi.ModelParameterComplexType();
			}
		} );
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		desc.setRequired(true);
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		//-- validation code for: _parameterList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// Validation requires at least one parameter element.
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		//-- initialize element descriptor: ensemble
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.EnsembleComplexType.class, "_ensembleList", "ensemble", org.exolab.castor.xml.NodeType.Element);
		// Same handler pattern as for parameter, applied to the ensemble list.
		handler = (new org.exolab.castor.xml.XMLFieldHandler() {
			public java.lang.Object getValue(java.lang.Object object)
			throws IllegalStateException
			{
				nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice target = (nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice) object;
				return target.getEnsemble();
			}
			public void setValue(java.lang.Object object, java.lang.Object value)
			throws IllegalStateException, IllegalArgumentException
			{
				try {
					nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice target = (nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice) object;
					target.addEnsemble( (nl.ixvodex.fews.castor.pi.EnsembleComplexType) value);
				} catch (java.lang.Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}
			public java.lang.Object newInstance(java.lang.Object parent) {
				return new nl.ixvodex.fews.castor.pi.EnsembleComplexType();
			}
		} );
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		desc.setRequired(true);
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		//-- validation code for: _ensembleList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// Validation requires at least one ensemble element.
		fieldValidator.setMinOccurs(1);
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
		return null;
	}

	/**
	 * Method getExtends.
	 * 
	 * @return the class descriptor this class extends.
	 */
	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends(
	) {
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
		return nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice.class;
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
	public java.lang.String getXMLName(
	) {
		return xmlName;
	}

}
