/*
 * Describes to the castor XML framework how a TaskRunDialogTaskComplexType maps to XML in the fews
 * namespace. The constructor builds one field descriptor per element: eight single-valued elements
 * followed by a repeatable dependency element. Each descriptor gets a handler made from the type's
 * own accessor method references, so castor reads and writes values only through those methods.
 * The overridden getters report the Java class, XML name and namespace held in this class's own
 * fields.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TaskRunDialogTaskComplexTypeDescriptor.
 * 
 * Describes the sequence elements of TaskRunDialogTaskComplexType for castor, one field per element.
 */
public class TaskRunDialogTaskComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Set once by the constructor and returned by getNameSpaceURI; it is kept here rather than
     * passed to the parent, so the overriding getter below is what supplies the namespace.
     */
    private java.lang.String nsURI;

    /**
     * Returned by getXMLName; set only in the constructor.
     */
    private java.lang.String xmlName;

    /**
     * Never assigned in this class, so getIdentity returns null and the type has no identity
     * field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskRunDialogTaskComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "TaskRunDialogTaskComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // Sequence compositor: the order in which the field descriptors are added below is the
        // element order, so moving a block changes the order of elements in the XML.
        setCompositorAsSequence();
        //-- _name
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Element);
        // Each String field here is marked immutable; the boolean and object fields below are not.
        temp.setImmutable(true);
        // Castor reaches the value only through these method references, so renaming getName or
        // setName on the type means changing this line too.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TaskRunDialogTaskComplexType::getName, TaskRunDialogTaskComplexType::setName));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        // A FieldValidator with nothing set on it adds no extra rules for this element.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _workflowId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_workflowId", "workflowId", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TaskRunDialogTaskComplexType::getWorkflowId, TaskRunDialogTaskComplexType::setWorkflowId));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _iconName
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_iconName", "iconName", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TaskRunDialogTaskComplexType::getIconName, TaskRunDialogTaskComplexType::setIconName));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _disableRun
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_disableRun", "disableRun", org.exolab.castor.xml.NodeType.Element);
        // disableRun is a primitive boolean, which cannot be null, so the handler gets has and
        // delete methods as well as get and set; these let a missing element be told apart from
        // one holding false.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TaskRunDialogTaskComplexType::getDisableRun, TaskRunDialogTaskComplexType::hasDisableRun, TaskRunDialogTaskComplexType::setDisableRun, TaskRunDialogTaskComplexType::deleteDisableRun));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _disableSchedule
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_disableSchedule", "disableSchedule", org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TaskRunDialogTaskComplexType::getDisableSchedule, TaskRunDialogTaskComplexType::hasDisableSchedule, TaskRunDialogTaskComplexType::setDisableSchedule, TaskRunDialogTaskComplexType::deleteDisableSchedule));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _explorerLocationId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_explorerLocationId", "explorerLocationId", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TaskRunDialogTaskComplexType::getExplorerLocationId, TaskRunDialogTaskComplexType::setExplorerLocationId));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _runLocally
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_runLocally", "runLocally", org.exolab.castor.xml.NodeType.Element);
        // runLocally is handled the same way as disableRun: the has and delete references track
        // whether a value was ever given.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TaskRunDialogTaskComplexType::getRunLocally, TaskRunDialogTaskComplexType::hasRunLocally, TaskRunDialogTaskComplexType::setRunLocally, TaskRunDialogTaskComplexType::deleteRunLocally));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _center
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PixelPosition.class, "_center", "center", org.exolab.castor.xml.NodeType.Element);
        // Besides get and set, the handler gets the PixelPosition constructor, which gives it a
        // new object to fill from the center element.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TaskRunDialogTaskComplexType::getCenter, TaskRunDialogTaskComplexType::setCenter, nl.ixvodex.fews.castor.PixelPosition::new));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _dependencyList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TaskRunDialogTaskDependencyComplexType.class, "_dependencyList", "dependency", org.exolab.castor.xml.NodeType.Element);
        // Repeated dependency elements map to one list: each is built with the dependency type's
        // constructor and passed to addDependency. For example, three dependency elements give
        // three calls, in document order.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TaskRunDialogTaskComplexType, nl.ixvodex.fews.castor.TaskRunDialogTaskDependencyComplexType>(TaskRunDialogTaskComplexType::getDependency, TaskRunDialogTaskComplexType::addDependency, nl.ixvodex.fews.castor.TaskRunDialogTaskDependencyComplexType::new));
        // Multivalued is what allows the dependency element to occur more than once; every other
        // field in this descriptor is single-valued.
        temp.setMultivalued(true);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
    }


      //-----------/
     //- Methods -/
    //-----------/

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is specified for this class.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // No base descriptor is given, so this descriptor adds no inherited fields to the ones
        // built above.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.TaskRunDialogTaskComplexType.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned, so this returns null.
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor is its own validator: an instance is checked against the field
        // descriptors and validators set up in the constructor.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
