package nl.ixvodex.fews.castor.archive;

import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlListFieldHandler;

/**
 * Class ArchiveTasksScheduleComplexTypeDescriptor.
 */
@SuppressWarnings("unused")
public class ArchiveTasksScheduleComplexTypeDescriptor extends
		org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _nsPrefix.
	 */
	private java.lang.String _nsPrefix;

	/**
	 * Field _nsURI.
	 */
	private java.lang.String _nsURI = "http://www.ixvodex.nl/fews/archive";

	/**
	 * Field _xmlName.
	 */
	private java.lang.String _xmlName = "ArchiveTasksScheduleComplexType";

	/**
	 * Field _identity.
	 */
	private XMLFieldDescriptor _identity;

	// ----------------/
	// - Constructors -/
	// ----------------/

	@SuppressWarnings("unchecked")
	public ArchiveTasksScheduleComplexTypeDescriptor() {
		super();

		// Sequence compositor: scheduledArchiveTask elements come before manualArchiveTask
		// elements, in the order the descriptors are added below. Swapping the addFieldDescriptor
		// calls changes the expected element order.
		this.setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.xml.XMLFieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;

		// -- _scheduledArchiveTask
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				ScheduledArchiveTaskComplexType.class, "_scheduledArchiveTaskList",
				"scheduledArchiveTask", org.exolab.castor.xml.NodeType.Element);
		// Reads the whole list through the array getter when marshalling; when unmarshalling,
		// creates each task with the no-arg constructor and appends it through
		// addScheduledArchiveTask.
		XmlListFieldHandler _scheduledArchiveTaskHandler = new XmlListFieldHandler<ArchiveTasksScheduleComplexType, ScheduledArchiveTaskComplexType>(
				ArchiveTasksScheduleComplexType::getScheduledArchiveTask,
				ArchiveTasksScheduleComplexType::addScheduledArchiveTask,
				ScheduledArchiveTaskComplexType::new);
		desc.setHandler(_scheduledArchiveTaskHandler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
		// Required with a minimum of one: a schedule without any scheduledArchiveTask fails
		// validation.
		desc.setRequired(true);
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// -- validation code for: _scheduledArchiveTaskDescriptor
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			fieldValidator.setMinOccurs(1);
		}
		desc.setValidator(fieldValidator);
		// -- _manualArchiveTaskDescriptor
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				ManualArchiveTaskComplexType.class, "_manualArchiveTaskList",
				"manualArchiveTask", org.exolab.castor.xml.NodeType.Element);
		// Same list handling as for scheduled tasks, through the manual task accessors.
		XmlListFieldHandler handler1 = new XmlListFieldHandler<ArchiveTasksScheduleComplexType, ManualArchiveTaskComplexType>(
				ArchiveTasksScheduleComplexType::getManualArchiveTask,
				ArchiveTasksScheduleComplexType::addManualArchiveTask,
				ManualArchiveTaskComplexType::new);
		desc.setHandler(handler1);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
		// Not marked required, and the minimum below is zero, so manual tasks may be absent
		// altogether.
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// -- validation code for: _manualArchiveTaskDescriptor
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			fieldValidator.setMinOccurs(0);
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
	@Override
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}

	/**
	 * Method getExtends.
	 * 
	 * @return the extends information for this class.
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
		return _identity;
	}

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class for this class
	 */
	@Override
	public java.lang.Class getJavaClass() {
		return nl.ixvodex.fews.castor.archive.ArchiveTasksScheduleComplexType.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpacePrefix() {
		return _nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshaling and unmarshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpaceURI() {
		return _nsURI;
	}

	/**
	 * Method getValidator.
	 * 
	 * @return a specific validator for the class described by this
	 *         ClassDescriptor.
	 */
	@Override
	public org.exolab.castor.xml.TypeValidator getValidator() {
		// The descriptor is its own type validator, applying the field validators registered in
		// the constructor.
		return this;
	}

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	@Override
	public java.lang.String getXMLName() {
		return _xmlName;
	}

}
