/*
 * Tells Castor how LogMessagesExportActivitiesComplexType maps to XML: the type is named
 * LogMessagesExportActivitiesComplexType in the namespace set in the constructor, and its children
 * form a sequence. The constructor registers one multivalued element field,
 * logMessagesExportActivity, whose handler reads through the array getter, adds through the
 * single-entry adder and creates entries with the no-argument constructor of
 * ExportLogMessagesActivityComplexType.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LogMessagesExportActivitiesComplexTypeDescriptor.
**/
public class LogMessagesExportActivitiesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	private java.lang.String nsPrefix;

	private java.lang.String nsURI;

	private java.lang.String xmlName;

	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	public LogMessagesExportActivitiesComplexTypeDescriptor() {
		super();
		this.nsURI = "http://www.ixvodex.nl/fews";
		this.xmlName = "LogMessagesExportActivitiesComplexType";

		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.mapping.FieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;
		// -- set grouping compositor
		setCompositorAsSequence();

		// -- _logMessagesExportActivityList
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportLogMessagesActivityComplexType.class, "_logMessagesExportActivityList", "logMessagesExportActivity",
				org.exolab.castor.xml.NodeType.Element);

		// Of the two getLogMessagesExportActivity overloads, the one taking no argument is picked
		// by the functional interface the handler expects, so the getter supplies the whole copied
		// array.
		handler = new org.exolab.castor.xml.XmlListFieldHandler<LogMessagesExportActivitiesComplexType, nl.ixvodex.fews.castor.ExportLogMessagesActivityComplexType>(LogMessagesExportActivitiesComplexType::getLogMessagesExportActivity,
				LogMessagesExportActivitiesComplexType::addLogMessagesExportActivity,
				ExportLogMessagesActivityComplexType::new);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Marks the field as a list, so repeated logMessagesExportActivity elements all map into
		// the same collection.
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// -- validation code for: _logMessagesExportActivityList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			// A minimum of 0 and no maximum means a document with no logMessagesExportActivity
			// elements still passes validation.
			fieldValidator.setMinOccurs(0);
		}
		desc.setValidator(fieldValidator);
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

	public java.lang.Class getJavaClass() {
		return nl.ixvodex.fews.castor.LogMessagesExportActivitiesComplexType.class;
	}

	public java.lang.String getNameSpacePrefix() {
		return nsPrefix;
	}

	public java.lang.String getNameSpaceURI() {
		return nsURI;
	}

	public org.exolab.castor.xml.TypeValidator getValidator() {
		// Returns the descriptor itself, since XMLClassDescriptorImpl also serves as the type
		// validator.
		return this;
	}

	public java.lang.String getXMLName() {
		return xmlName;
	}

}
