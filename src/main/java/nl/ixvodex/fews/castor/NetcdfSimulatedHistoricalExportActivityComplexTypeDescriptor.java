/*
 * Describes to Castor how a NetcdfSimulatedHistoricalExportActivityComplexType object maps to and
 * from XML in the fews namespace. The constructor builds one field descriptor per property, each
 * with a handler built from the bean's method references, its required and multivalued flags and a
 * FieldValidator. The fields are added in this order: a choice container (fileName or
 * fileNamePrefix), areaId, sourceId, ncMetaData, four optional booleans, then a second choice
 * container (timeSeriesSet or workflowTimeSeriesSelection lists). Because the compositor is a
 * sequence, that order of addFieldDescriptor calls is the element order, and getValidator hands
 * back this descriptor so the same field validators run when an instance is validated.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class NetcdfSimulatedHistoricalExportActivityComplexTypeDescriptor.
 *
 */
@SuppressWarnings("all")
public class NetcdfSimulatedHistoricalExportActivityComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    /**
     * Class-level namespace; each element field below also sets the same URI on its own
     * descriptor, so changing the namespace means changing every copy.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * Unlike the two choice descriptors, which leave xmlName null and so have no element of their
     * own, this descriptor names the complex type it maps.
     */
    private java.lang.String xmlName = "NetcdfSimulatedHistoricalExportActivityComplexType";
    /**
     * Never assigned in this class, so getIdentity returns null and the type has no identity
     * field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    /**
     * Each field follows the same steps: create the descriptor, set its handler and flags, add it,
     * then attach a fresh FieldValidator; moving an addFieldDescriptor call changes the expected
     * element order.
     */
    public NetcdfSimulatedHistoricalExportActivityComplexTypeDescriptor() {
        //-- set grouping compositor
        setCompositorAsSequence();
        Object _fda_Stylesheet = null;
        Object _fldStylesheet = null;
        Object _classDescriptor = null;
        // Reused as a holder only; a new FieldValidator is created before each field, so no two
        // descriptors share one validator.
        FieldValidator _fieldValidator = null;

        //-- _netcdfSimulatedHistoricalExportActivityComplexTypeChoice
        XMLFieldDescriptorImpl _descNetcdfSimulatedHistoricalExportActivityComplexTypeChoice = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexTypeChoice.class, "_netcdfSimulatedHistoricalExportActivityComplexTypeChoice", "-error-if-this-is-used-", NodeType.Element);
        // The getter and setter move the choice object in and out of the bean, and the constructor
        // reference gives the handler a way to create that object when the bean's field is still
        // empty during unmarshalling.
        _descNetcdfSimulatedHistoricalExportActivityComplexTypeChoice.setHandler(new XmlFieldGetterSetterNewInstance(NetcdfSimulatedHistoricalExportActivityComplexType::getNetcdfSimulatedHistoricalExportActivityComplexTypeChoice, NetcdfSimulatedHistoricalExportActivityComplexType::setNetcdfSimulatedHistoricalExportActivityComplexTypeChoice,
        		NetcdfSimulatedHistoricalExportActivityComplexTypeChoice::new));
        // As a container the field has no element of its own, so fileName or fileNamePrefix
        // appears directly inside the parent element and the placeholder XML name above is not
        // meant to be written.
        _descNetcdfSimulatedHistoricalExportActivityComplexTypeChoice.setContainer(true);

        // The nested descriptor uses a choice compositor over fileName and fileNamePrefix, each a
        // string of at least one character, so exactly one of the two is expected.
        _descNetcdfSimulatedHistoricalExportActivityComplexTypeChoice.setClassDescriptor(new nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexTypeChoiceDescriptor());
        // Together with minOccurs 1 below, validation fails when the bean holds no choice object.
        _descNetcdfSimulatedHistoricalExportActivityComplexTypeChoice.setRequired(true);
        _descNetcdfSimulatedHistoricalExportActivityComplexTypeChoice.setMultivalued(false);

        addFieldDescriptor(_descNetcdfSimulatedHistoricalExportActivityComplexTypeChoice);
            //-- validation code for: _descNetcdfSimulatedHistoricalExportActivityComplexTypeChoice
            _fieldValidator = new FieldValidator();
            _fieldValidator.setMinOccurs(1);
            _descNetcdfSimulatedHistoricalExportActivityComplexTypeChoice.setValidator(_fieldValidator);
        //-- _areaId
        XMLFieldDescriptorImpl _descAreaId = new XMLFieldDescriptorImpl(java.lang.String.class, "_areaId", "areaId", NodeType.Element);
        // The String value is set as a whole through the setter rather than being built up in
        // place.
        _descAreaId.setImmutable(true);
        _descAreaId.setHandler(new XmlFieldGetterSetter(NetcdfSimulatedHistoricalExportActivityComplexType::getAreaId, NetcdfSimulatedHistoricalExportActivityComplexType::setAreaId));
        _descAreaId.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _descAreaId.setRequired(true);
        _descAreaId.setMultivalued(false);

        addFieldDescriptor(_descAreaId);
            //-- validation code for: _descAreaId
            _fieldValidator = new FieldValidator();
            _fieldValidator.setMinOccurs(1);
            { //-- local scope
                StringValidator _sv = new StringValidator();
                // Length limits are inclusive: an areaId of 64 characters passes, one of 65 or an
                // empty string fails validation.
                _sv.setMinLength(1);
                _sv.setMaxLength(64);
                // With whitespace preserved nothing is trimmed before the length check, so a
                // single space counts as one character and passes.
                _sv.setWhiteSpace("preserve");
                _fieldValidator.setValidator(_sv);
            }
            _descAreaId.setValidator(_fieldValidator);
        //-- _sourceId
        XMLFieldDescriptorImpl _descSourceId = new XMLFieldDescriptorImpl(java.lang.String.class, "_sourceId", "sourceId", NodeType.Element);
        _descSourceId.setImmutable(true);
        _descSourceId.setHandler(new XmlFieldGetterSetter(NetcdfSimulatedHistoricalExportActivityComplexType::getSourceId, NetcdfSimulatedHistoricalExportActivityComplexType::setSourceId));
        _descSourceId.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // No setRequired call and no minOccurs, so sourceId may be absent; when present it must
        // still be 1 to 64 characters.
        _descSourceId.setMultivalued(false);

        addFieldDescriptor(_descSourceId);
            //-- validation code for: _descSourceId
            _fieldValidator = new FieldValidator();
            { //-- local scope
                StringValidator _sv = new StringValidator();
                _sv.setMinLength(1);
                _sv.setMaxLength(64);
                _sv.setWhiteSpace("preserve");
                _fieldValidator.setValidator(_sv);
            }
            _descSourceId.setValidator(_fieldValidator);
        //-- _ncMetaData
        XMLFieldDescriptorImpl _descNcMetaData = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.NcMetaDataComplexType.class, "_ncMetaData", "ncMetaData", NodeType.Element);
        // Optional nested element; the constructor reference lets the handler create an
        // NcMetaDataComplexType when the element is read.
        _descNcMetaData.setHandler(new XmlFieldGetterSetterNewInstance(NetcdfSimulatedHistoricalExportActivityComplexType::getNcMetaData, NetcdfSimulatedHistoricalExportActivityComplexType::setNcMetaData,
        		NcMetaDataComplexType::new));
        _descNcMetaData.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _descNcMetaData.setMultivalued(false);

        addFieldDescriptor(_descNcMetaData);
            //-- validation code for: _descNcMetaData
            _fieldValidator = new FieldValidator();
            // This validator sets no minOccurs and no type validator, so it places no presence
            // rule on ncMetaData.
            _descNcMetaData.setValidator(_fieldValidator);
        //-- _includeComments
        XMLFieldDescriptorImpl _descIncludeComments = new XMLFieldDescriptorImpl(boolean.class, "_includeComments", "includeComments", NodeType.Element);
        // The four references are getter, has, setter and delete; the has check lets the handler
        // tell an absent element from an explicit false, and delete clears the value back to
        // absent.
        _descIncludeComments.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(NetcdfSimulatedHistoricalExportActivityComplexType::getIncludeComments,
        		NetcdfSimulatedHistoricalExportActivityComplexType::hasIncludeComments,
        		NetcdfSimulatedHistoricalExportActivityComplexType::setIncludeComments,
        		NetcdfSimulatedHistoricalExportActivityComplexType::deleteIncludeComments));
        _descIncludeComments.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _descIncludeComments.setMultivalued(false);

        addFieldDescriptor(_descIncludeComments);
            //-- validation code for: _descIncludeComments
            _fieldValidator = new FieldValidator();
            // Checks the value as a boolean; since the field is neither required nor given a
            // minOccurs, omitting the element is allowed.
            _fieldValidator.setValidator(new BooleanValidator());
            _descIncludeComments.setValidator(_fieldValidator);
        //-- _includeFlags
        XMLFieldDescriptorImpl _descIncludeFlags = new XMLFieldDescriptorImpl(boolean.class, "_includeFlags", "includeFlags", NodeType.Element);
        // Same optional-primitive pattern as includeComments: absent, true and false are three
        // distinct states.
        _descIncludeFlags.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(NetcdfSimulatedHistoricalExportActivityComplexType::getIncludeFlags,
        		NetcdfSimulatedHistoricalExportActivityComplexType::hasIncludeFlags,
        		NetcdfSimulatedHistoricalExportActivityComplexType::setIncludeFlags,
        		NetcdfSimulatedHistoricalExportActivityComplexType::deleteIncludeFlags));
        _descIncludeFlags.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _descIncludeFlags.setMultivalued(false);

        addFieldDescriptor(_descIncludeFlags);
            //-- validation code for: _descIncludeFlags
            _fieldValidator = new FieldValidator();
            _fieldValidator.setValidator(new BooleanValidator());
            _descIncludeFlags.setValidator(_fieldValidator);
        //-- _includeTimeSeriesProperties
        XMLFieldDescriptorImpl _descIncludeTimeSeriesProperties = new XMLFieldDescriptorImpl(boolean.class, "_includeTimeSeriesProperties", "includeTimeSeriesProperties", NodeType.Element);
        // Same optional-primitive pattern, here for the time series properties flag.
        _descIncludeTimeSeriesProperties.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(NetcdfSimulatedHistoricalExportActivityComplexType::getIncludeTimeSeriesProperties,
        		NetcdfSimulatedHistoricalExportActivityComplexType::hasIncludeTimeSeriesProperties,
        		NetcdfSimulatedHistoricalExportActivityComplexType::setIncludeTimeSeriesProperties,
        		NetcdfSimulatedHistoricalExportActivityComplexType::deleteIncludeTimeSeriesProperties));
        _descIncludeTimeSeriesProperties.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _descIncludeTimeSeriesProperties.setMultivalued(false);

        addFieldDescriptor(_descIncludeTimeSeriesProperties);
            //-- validation code for: _descIncludeTimeSeriesProperties
            _fieldValidator = new FieldValidator();
            _fieldValidator.setValidator(new BooleanValidator());
            _descIncludeTimeSeriesProperties.setValidator(_fieldValidator);
        //-- _useModuleInstanceIdAsSourceId
        XMLFieldDescriptorImpl _descUseModuleInstanceIdAsSourceId = new XMLFieldDescriptorImpl(boolean.class, "_useModuleInstanceIdAsSourceId", "useModuleInstanceIdAsSourceId", NodeType.Element);
        // Same optional-primitive pattern; the getter, has, setter and delete references must all
        // name the same bean property or presence and value drift apart.
        _descUseModuleInstanceIdAsSourceId.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(NetcdfSimulatedHistoricalExportActivityComplexType::getUseModuleInstanceIdAsSourceId,
        		NetcdfSimulatedHistoricalExportActivityComplexType::hasUseModuleInstanceIdAsSourceId,
        		NetcdfSimulatedHistoricalExportActivityComplexType::setUseModuleInstanceIdAsSourceId,
        		NetcdfSimulatedHistoricalExportActivityComplexType::deleteUseModuleInstanceIdAsSourceId));
        _descUseModuleInstanceIdAsSourceId.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _descUseModuleInstanceIdAsSourceId.setMultivalued(false);

        addFieldDescriptor(_descUseModuleInstanceIdAsSourceId);
            //-- validation code for: _descUseModuleInstanceIdAsSourceId
            _fieldValidator = new FieldValidator();
            _fieldValidator.setValidator(new BooleanValidator());
            _descUseModuleInstanceIdAsSourceId.setValidator(_fieldValidator);
        //-- _netcdfSimulatedHistoricalExportActivityComplexTypeChoice2
        XMLFieldDescriptorImpl _descNetcdfSimulatedHistoricalExportActivityComplexTypeChoice2 = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexTypeChoice2.class, "_netcdfSimulatedHistoricalExportActivityComplexTypeChoice2", "-error-if-this-is-used-", NodeType.Element);
        // Second container field, created on demand through its constructor reference just like
        // the first choice.
        _descNetcdfSimulatedHistoricalExportActivityComplexTypeChoice2.setHandler(new XmlFieldGetterSetterNewInstance(NetcdfSimulatedHistoricalExportActivityComplexType::getNetcdfSimulatedHistoricalExportActivityComplexTypeChoice2, NetcdfSimulatedHistoricalExportActivityComplexType::setNetcdfSimulatedHistoricalExportActivityComplexTypeChoice2,
        		NetcdfSimulatedHistoricalExportActivityComplexTypeChoice2::new));
        // Its list elements are written straight inside the parent element, with no wrapper of
        // their own.
        _descNetcdfSimulatedHistoricalExportActivityComplexTypeChoice2.setContainer(true);

        // The nested choice descriptor accepts either a list of timeSeriesSet elements or a list
        // of workflowTimeSeriesSelection elements, each multivalued with minOccurs 1.
        _descNetcdfSimulatedHistoricalExportActivityComplexTypeChoice2.setClassDescriptor(new nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexTypeChoice2Descriptor());
        _descNetcdfSimulatedHistoricalExportActivityComplexTypeChoice2.setRequired(true);
        _descNetcdfSimulatedHistoricalExportActivityComplexTypeChoice2.setMultivalued(false);

        // Added last, so these elements are expected after all other children in the sequence.
        addFieldDescriptor(_descNetcdfSimulatedHistoricalExportActivityComplexTypeChoice2);
            //-- validation code for: _descNetcdfSimulatedHistoricalExportActivityComplexTypeChoice2
            _fieldValidator = new FieldValidator();
            // Makes the second choice mandatory: validation fails when the bean holds no such
            // object.
            _fieldValidator.setMinOccurs(1);
            _descNetcdfSimulatedHistoricalExportActivityComplexTypeChoice2.setValidator(_fieldValidator);
    }

      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // No access mode is given for this class.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends set to this class (descriptor) or null
     * if this class/descriptor does not have one.
     */
    @Override()
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // No base descriptor, so the nine fields added in the constructor are the only ones
        // mapped.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override()
    public java.lang.Class getJavaClass(
    ) {
        // Ties this descriptor to the bean class whose method references the handlers above use.
        return nl.ixvodex.fews.castor.NetcdfSimulatedHistoricalExportActivityComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned here, so this returns null.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpaceURI(
    ) {
        // Returns the fews namespace set on the field declaration.
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor acts as its own TypeValidator, which is how the per-field validators
        // added in the constructor are applied to an instance.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override()
    public java.lang.String getXMLName(
    ) {
        // Returns the fixed complex type name from the field declaration.
        return xmlName;
    }

}
