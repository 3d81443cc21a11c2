/*
 * Describes to Castor how an ArchiveTaskGroup maps to and from the ArchiveTaskGroup element in the
 * archive namespace, as a choice among four child elements. The constructor builds one field
 * descriptor per element, gives it a handler that reads and writes the matching ArchiveTaskGroup
 * property, and adds a FieldValidator with a minimum occurrence of one. The enum-typed predefined
 * task goes through an EnumFieldHandler, while the three complex-typed tasks use handlers that can
 * also create a fresh instance while unmarshalling. The overridden getters return fixed class
 * metadata, and the descriptor acts as its own type validator.
 */
package nl.ixvodex.fews.castor.archive;

import nl.ixvodex.fews.castor.archive.types.ArchiveTaskTypes;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class ArchiveTaskGroupDescriptor.
 */
@SuppressWarnings("unused")
public class ArchiveTaskGroupDescriptor extends XMLClassDescriptorImpl {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _nsPrefix.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private String _nsPrefix;

    /**
     * Field _nsURI.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private String _nsURI = "http://www.ixvodex.nl/fews/archive";

    /**
     * Field _xmlName.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private String _xmlName = "ArchiveTaskGroup";

    /**
     * Field _identity.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private XMLFieldDescriptor _identity;

    //----------------/
    //- Constructors -/
    //----------------/

    @SuppressWarnings("unchecked")
    public ArchiveTaskGroupDescriptor() {
        super();

        // Set before any field is added, so the four element descriptors that follow are grouped
        // as alternatives rather than as an ordered sequence.
        this.setCompositorAsChoice();
        FieldValidator fieldValidator;

        // All four are declared up front and then assigned in schema order. Adding or reordering
        // elements means keeping this order in step with the addFieldDescriptor calls below.
        XMLFieldDescriptorImpl _predefinedArchiveTaskDescriptor = null;
        XMLFieldDescriptorImpl _customArchiveTaskDescriptor = null;
        XMLFieldDescriptorImpl _externalNetcdfHarvestTaskDescriptor = null;
        XMLFieldDescriptorImpl _incrementalHarvesterTaskDescriptor = null;

        //-- _predefinedArchiveTask
        _predefinedArchiveTaskDescriptor = new XMLFieldDescriptorImpl(ArchiveTaskTypes.class,
                                                                      "_predefinedArchiveTask",
                                                                      "predefinedArchiveTask",
                                                                      NodeType.Element);
        // Getter and setter method references are bound here, so renaming either ArchiveTaskGroup
        // accessor breaks compilation of this descriptor rather than failing silently at runtime.
        XmlFieldGetterSetter _predefinedArchiveTaskHandler = new XmlFieldGetterSetter(ArchiveTaskGroup::getPredefinedArchiveTask, ArchiveTaskGroup::setPredefinedArchiveTask);
        // The plain getter/setter handler is wrapped in an EnumFieldHandler, which converts
        // between the element's text and an ArchiveTaskTypes value. The setter therefore receives
        // an enum constant, not a raw string.
        _predefinedArchiveTaskDescriptor.setHandler(new EnumFieldHandler(ArchiveTaskTypes.class,_predefinedArchiveTaskHandler));
        
        // Immutable because the value is an enum constant that is replaced as a whole, never
        // filled in field by field like the complex types below.
        _predefinedArchiveTaskDescriptor.setImmutable(true);
        _predefinedArchiveTaskDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        _predefinedArchiveTaskDescriptor.setRequired(true);
        _predefinedArchiveTaskDescriptor.setMultivalued(false);
        addFieldDescriptor(_predefinedArchiveTaskDescriptor);

        //-- validation code for: _predefinedArchiveTaskDescriptor
        fieldValidator = new FieldValidator();
        { //-- local scope
            // Applies to this element only when it is the chosen branch of the group. The same
            // minimum of one is repeated for the other three alternatives.
            fieldValidator.setMinOccurs(1);
        }
        _predefinedArchiveTaskDescriptor.setValidator(fieldValidator);
        //-- _customArchiveTask
        _customArchiveTaskDescriptor = new XMLFieldDescriptorImpl(CustomArchiveTasksComplexType.class,
                                                                  "_customArchiveTask",
                                                                  "customArchiveTask",
                                                                  NodeType.Element);
        // The third argument is the factory Castor calls to create an empty
        // CustomArchiveTasksComplexType before it fills in the nested content and hands the result
        // to the setter.
        XmlFieldGetterSetterNewInstance _customArchiveTaskHandler = new XmlFieldGetterSetterNewInstance(ArchiveTaskGroup::getCustomArchiveTask, ArchiveTaskGroup::setCustomArchiveTask, CustomArchiveTasksComplexType::new);
        _customArchiveTaskDescriptor.setHandler(_customArchiveTaskHandler);
        _customArchiveTaskDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        _customArchiveTaskDescriptor.setRequired(true);
        _customArchiveTaskDescriptor.setMultivalued(false);
        addFieldDescriptor(_customArchiveTaskDescriptor);

        //-- validation code for: _customArchiveTaskDescriptor
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        _customArchiveTaskDescriptor.setValidator(fieldValidator);

        //-- _externalNetcdfHarvestTask
        _externalNetcdfHarvestTaskDescriptor = new XMLFieldDescriptorImpl(ExternalNetcdfStorageHarvestTaskComplexType.class,
                                                                          "_externalNetcdfHarvestTask",
                                                                          "externalNetcdfHarvestTask",
                                                                          NodeType.Element);
        // Same pattern as the custom task. Note that the Java type here,
        // ExternalNetcdfStorageHarvestTaskComplexType, is named differently from the element and
        // property, externalNetcdfHarvestTask.
        XmlFieldGetterSetterNewInstance _externalNetcdfHarvestTaskHandler = new XmlFieldGetterSetterNewInstance(ArchiveTaskGroup::getExternalNetcdfHarvestTask, ArchiveTaskGroup::setExternalNetcdfHarvestTask, ExternalNetcdfStorageHarvestTaskComplexType::new);
        _externalNetcdfHarvestTaskDescriptor.setHandler(_externalNetcdfHarvestTaskHandler);
        _externalNetcdfHarvestTaskDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        _externalNetcdfHarvestTaskDescriptor.setRequired(true);
        _externalNetcdfHarvestTaskDescriptor.setMultivalued(false);
        addFieldDescriptor(_externalNetcdfHarvestTaskDescriptor);

        //-- validation code for: _externalNetcdfHarvestTaskDescriptor
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        _externalNetcdfHarvestTaskDescriptor.setValidator(fieldValidator);

        //-- _incrementalHarvesterTask
        _incrementalHarvesterTaskDescriptor = new XMLFieldDescriptorImpl(IncrementalHarvesterComplexType.class,
                                                                         "_incrementalHarvesterTask",
                                                                         "incrementalHarvesterTask",
                                                                         NodeType.Element);
        // Here too the element name, incrementalHarvesterTask, differs from the Java type,
        // IncrementalHarvesterComplexType, which supplies the instance factory.
        XmlFieldGetterSetterNewInstance _incrementalHarvesterTaskHandler = new XmlFieldGetterSetterNewInstance(ArchiveTaskGroup::getIncrementalHarvesterTask, ArchiveTaskGroup::setIncrementalHarvesterTask, IncrementalHarvesterComplexType::new);
        _incrementalHarvesterTaskDescriptor.setHandler(_incrementalHarvesterTaskHandler);
        _incrementalHarvesterTaskDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        _incrementalHarvesterTaskDescriptor.setRequired(true);
        _incrementalHarvesterTaskDescriptor.setMultivalued(false);
        addFieldDescriptor(_incrementalHarvesterTaskDescriptor);

        //-- validation code for: _incrementalHarvesterTaskDescriptor
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        _incrementalHarvesterTaskDescriptor.setValidator(fieldValidator);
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
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null leaves the access mode unspecified for this class.
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the extends information for this class.
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Null means the described class is mapped with no parent class descriptor, so only the
        // fields added in the constructor are considered.
        return null;
    }

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // The constructor never assigns _identity, so this returns null and the class is treated
        // as having no identity field.
        return _identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java class for this class
     */
    @Override
    public Class getJavaClass() {
        // This class object is how Castor pairs this descriptor with ArchiveTaskGroup instances
        // during marshalling and unmarshalling.
        return nl.ixvodex.fews.castor.archive.ArchiveTaskGroup.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix() {
        // No prefix is ever assigned, so this is null and the marshaller decides how the namespace
        // is written.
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
     * ClassDescriptor.
     */
    @Override
    public TypeValidator getValidator() {
        // Returning this means validation runs through the inherited XMLClassDescriptorImpl logic,
        // which checks each added field descriptor against its FieldValidator.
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
