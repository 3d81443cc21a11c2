/*
 * Describes to the Castor XML framework how a StartUpActivitiesComplexType object is read from and
 * written to XML in the fews namespace. The constructor registers four child element descriptors
 * in sequence order: purgeActivity, makeDir, unzipActivity and zipActivity. Each is multivalued
 * with minOccurs 0. Each has a handler whose getValue calls the target's getter, whose setValue
 * appends through the matching add method, and whose newInstance creates an empty child for the
 * unmarshaller to fill. The remaining methods report the bound class, element name, namespace and
 * validator.
 */
package nl.ixvodex.fews.castor;

public class StartUpActivitiesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl 
{
	
	
	private java.lang.String nsPrefix;
	/**
	 * Namespace reported for the class element itself; every field descriptor below sets the same
	 * URI on its own element.
	 */
	private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
	private java.lang.String xmlName = "StartUpActivitiesComplexType";
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	
	//----------------/
	//- Constructors -/
	//----------------/

	public StartUpActivitiesComplexTypeDescriptor() {
		super();	
		// With a sequence compositor the child elements are expected in the order their
		// descriptors are added below, so moving a block changes the expected element order.
		super.setCompositorAsSequence();
		// These three locals are reused for all four fields. Each block must reassign them before
		// use, or its settings would land on the previous field's descriptor.
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
		org.exolab.castor.xml.XMLFieldHandler              handler        = null;
		org.exolab.castor.xml.FieldValidator               fieldValidator = null;
		//-- initialize element descriptors
		
		//-- _purgeActivity
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PurgeActivityComplexType.class, "_purgeActivityList", "purgeActivity", org.exolab.castor.xml.NodeType.Element);
		// The handler lets Castor reach the list only through the target's public getter and add
		// method, not through the _purgeActivityList field itself.
		handler = (new org.exolab.castor.xml.XMLFieldHandler() {
			public java.lang.Object getValue( java.lang.Object object ) 
				throws IllegalStateException
			{
				StartUpActivitiesComplexType target = (StartUpActivitiesComplexType) object;
				return target.getPurgeActivity();
			}
			public void setValue( java.lang.Object object, java.lang.Object value) 
				throws IllegalStateException, IllegalArgumentException
			{
				try {
					StartUpActivitiesComplexType target = (StartUpActivitiesComplexType) object;
					// Runs once per purgeActivity element, so items accumulate in document order.
					// A value of any other type fails the cast.
					target.addPurgeActivity( (nl.ixvodex.fews.castor.PurgeActivityComplexType) value);
				} catch (Exception ex) {
					// Any failure, including a failed cast, is rethrown as IllegalStateException
					// carrying only the cause's toString text, not its stack trace.
					throw new IllegalStateException(ex.toString());
				}
			}
			public java.lang.Object newInstance( java.lang.Object parent ) {
				// Castor populates this fresh instance from the child element and then hands it to
				// setValue.
				return new nl.ixvodex.fews.castor.PurgeActivityComplexType();
			}
		} );
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Multivalued makes Castor call setValue for each occurrence instead of replacing one
		// value.
		desc.setMultivalued(true);
		addFieldDescriptor(desc);
		
		//-- validation code for: _purgeActivity
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// A minimum of 0 lets the element be absent entirely; no maximum is set, so any number may
		// appear.
		fieldValidator.setMinOccurs(0);
		desc.setValidator(fieldValidator);
		//-- _makeDir
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MakeDirActivityComplexType.class, "_makeDirList", "makeDir", org.exolab.castor.xml.NodeType.Element);
		handler = (new org.exolab.castor.xml.XMLFieldHandler() {
			public java.lang.Object getValue( java.lang.Object object ) 
				throws IllegalStateException
			{
				StartUpActivitiesComplexType target = (StartUpActivitiesComplexType) object;
				return target.getMakeDir();
			}
			public void setValue( java.lang.Object object, java.lang.Object value) 
				throws IllegalStateException, IllegalArgumentException
			{
				try {
					StartUpActivitiesComplexType target = (StartUpActivitiesComplexType) object;
					// Same pattern as purgeActivity: each makeDir element is appended in document
					// order.
					target.addMakeDir( (nl.ixvodex.fews.castor.MakeDirActivityComplexType) value);
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}
			public java.lang.Object newInstance( java.lang.Object parent ) {
				return new nl.ixvodex.fews.castor.MakeDirActivityComplexType();
			}
		} );
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(true);
		addFieldDescriptor(desc);
		
		//-- validation code for: _makeDir
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(0);
		desc.setValidator(fieldValidator);
		//-- _unzipActivity
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.UnzipActivityComplexType.class, "_unzipActivityList", "unzipActivity", org.exolab.castor.xml.NodeType.Element);
		handler = (new org.exolab.castor.xml.XMLFieldHandler() {
			public java.lang.Object getValue( java.lang.Object object ) 
				throws IllegalStateException
			{
				StartUpActivitiesComplexType target = (StartUpActivitiesComplexType) object;
				return target.getUnzipActivity();
			}
			public void setValue( java.lang.Object object, java.lang.Object value) 
				throws IllegalStateException, IllegalArgumentException
			{
				try {
					StartUpActivitiesComplexType target = (StartUpActivitiesComplexType) object;
					// Each unzipActivity element is appended through addUnzipActivity, and a
					// failed cast becomes an IllegalStateException.
					target.addUnzipActivity( (nl.ixvodex.fews.castor.UnzipActivityComplexType) value);
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}
			public java.lang.Object newInstance( java.lang.Object parent ) {
				return new nl.ixvodex.fews.castor.UnzipActivityComplexType();
			}
		} );
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(true);
		addFieldDescriptor(desc);
		
		//-- validation code for: _unzipActivity
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(0);
		desc.setValidator(fieldValidator);
		//-- _zipActivity
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ZipActivityComplexType.class, "_zipActivityList", "zipActivity", org.exolab.castor.xml.NodeType.Element);
		handler = (new org.exolab.castor.xml.XMLFieldHandler() {
			public java.lang.Object getValue( java.lang.Object object ) 
				throws IllegalStateException
			{
				StartUpActivitiesComplexType target = (StartUpActivitiesComplexType) object;
				return target.getZipActivity();
			}
			public void setValue( java.lang.Object object, java.lang.Object value) 
				throws IllegalStateException, IllegalArgumentException
			{
				try {
					StartUpActivitiesComplexType target = (StartUpActivitiesComplexType) object;
					// Each zipActivity element is appended the same way; this is the last
					// descriptor, so zipActivity closes the sequence.
					target.addZipActivity( (nl.ixvodex.fews.castor.ZipActivityComplexType) value);
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}
			public java.lang.Object newInstance( java.lang.Object parent ) {
				return new nl.ixvodex.fews.castor.ZipActivityComplexType();
			}
		} );
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(true);
		addFieldDescriptor(desc);
		
		//-- validation code for: _zipActivity
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(0);
		desc.setValidator(fieldValidator);
	}

	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Method getAccessMode
	 */
	public org.exolab.castor.mapping.AccessMode getAccessMode()
	{
		return null;
	} //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

	/**
	 * Method getExtends
	 */
	public org.exolab.castor.mapping.ClassDescriptor getExtends()
	{
		// Returning null declares no parent class descriptor for this type.
		return null;
	} //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

	/**
	 * Method getIdentity
	 */
	public org.exolab.castor.mapping.FieldDescriptor getIdentity()
	{
		return identity;
	} //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

	/**
	 * Method getJavaClass
	 */
	public java.lang.Class getJavaClass()
	{
		// This is the class Castor instantiates when it meets a StartUpActivitiesComplexType
		// element and the class it accepts when marshalling.
		return nl.ixvodex.fews.castor.StartUpActivitiesComplexType.class;
	} //-- java.lang.Class getJavaClass() 

	/**
	 * Method getNameSpacePrefix
	 */
	public java.lang.String getNameSpacePrefix()
	{
		return nsPrefix;
	} //-- java.lang.String getNameSpacePrefix() 

	/**
	 * Method getNameSpaceURI
	 */
	public java.lang.String getNameSpaceURI()
	{
		return nsURI;
	} //-- java.lang.String getNameSpaceURI() 

	/**
	 * Method getValidator
	 */
	public org.exolab.castor.xml.TypeValidator getValidator()
	{
		// The descriptor serves as its own TypeValidator, so validation applies the field
		// validators that the constructor attached.
		return this;
	} //-- org.exolab.castor.xml.TypeValidator getValidator() 

	/**
	 * Method getXMLName
	 */
	public java.lang.String getXMLName()
	{
		// This name is matched when reading XML and is written when marshalling, together with
		// nsURI.
		return xmlName;
	} //-- java.lang.String getXMLName() 

}
