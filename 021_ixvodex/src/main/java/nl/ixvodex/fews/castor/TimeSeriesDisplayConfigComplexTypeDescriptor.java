/*
 * Describes to Castor how a TimeSeriesDisplayConfigComplexType object maps to and from XML: one
 * "version" attribute followed by twelve child elements in a fixed sequence. The constructor
 * builds one field descriptor per XML node and registers it in the order the elements must appear.
 * Each descriptor holds an anonymous handler that reads and writes the matching bean property,
 * plus a validator with that node's occurrence and value rules. The getters at the end report the
 * target class, XML name and namespace that Castor uses to pick this descriptor and to qualify the
 * element names.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class descriptor for TimeSeriesDisplayConfigComplexType, with all field descriptors registered
 * once in the constructor; the inherited XMLClassDescriptorImpl does the lookup and validation
 * work.
 */
@SuppressWarnings({"ALL"})
public class TimeSeriesDisplayConfigComplexTypeDescriptor extends XMLClassDescriptorImpl {
    // Namespace prefix returned by getNameSpacePrefix; nothing in this class assigns it, so it
    // stays null.
    private String nsPrefix;
    // Namespace of the complex type; each element descriptor below is given the same URI
    // separately.
    private String nsURI = "http://www.ixvodex.nl/fews";

    // Local XML name returned by getXMLName, matching the schema's complex type name.
    private String xmlName = "TimeSeriesDisplayConfigComplexType";

    // Returned by getIdentity; the constructor never assigns it, so the type declares no identity
    // field.
    private XMLFieldDescriptor identity;

    // Builds the field descriptors in schema order; adding, removing or reordering a block changes
    // the element order Castor expects.
    public TimeSeriesDisplayConfigComplexTypeDescriptor() {
        super();

        // Sequence compositor: the child elements follow the order in which their descriptors are
        // added below, starting with description and ending with tickUnitsConfig.
        setCompositorAsSequence();
        // The same three locals are reassigned for every field, so each block must set desc's
        // handler and validator before the next block overwrites desc.
        XMLFieldDescriptorImpl desc = null;
        XMLFieldHandler handler = null;
        FieldValidator fieldValidator = null;


        //----------------------------------/
        //- Attribute: _version            -/
        //----------------------------------/
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_version", "version", org.exolab.castor.xml.NodeType.Attribute);
        // String is an immutable value type, so the field is flagged immutable and its handler's
        // newInstance returns null instead of creating an object.
        desc.setImmutable(true);
        // Accessor bridge for the version attribute: Castor passes the
        // TimeSeriesDisplayConfigComplexType being read or written as the first argument.
        handler = new XMLFieldHandler() {

            public Object getValue(Object object) throws IllegalStateException {
                TimeSeriesDisplayConfigComplexType target = (TimeSeriesDisplayConfigComplexType) object;
                return target.getVersion();
            }

            // Any failure in the cast or the setter, such as a value that is not a String, is
            // rethrown as IllegalStateException carrying only the original exception's toString
            // text.
            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    TimeSeriesDisplayConfigComplexType target = (TimeSeriesDisplayConfigComplexType) object;
                    target.setVersion((String) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            // No child object has to be built for a text value, so Castor gets null here.
            public java.lang.Object newInstance(java.lang.Object parent) {
                return null;
            }
        };
        desc.setHandler(handler);
        // Marks the attribute as mandatory; the validator's minOccurs of 1 below states the same
        // rule for validation.
        desc.setRequired(true);

        // The attribute descriptor is registered before any element, but attributes are not part
        // of the element sequence.
        addFieldDescriptor(desc);

        // A fresh FieldValidator per field keeps each field's rules separate, since the variable
        // is reused.
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            {
                StringValidator typeValidator = new StringValidator();
                // Length bounds are 1 to 64 characters: an empty string fails the lower bound, a
                // 65-character string fails the upper one.
                typeValidator.setMinLength(1);
                typeValidator.setMaxLength(64);
                // "preserve" leaves the attribute text as written, so leading or trailing spaces
                // count toward the length and the fixed-value comparison.
                typeValidator.setWhiteSpace("preserve");
                // Fixed value: only the exact string "1.0" passes, so "1.1" or " 1.0" fails
                // validation even though both are within the length bounds.
                typeValidator.setFixed("1.0");
                fieldValidator.setValidator(typeValidator);
            }
        }
        // The validator is attached only after the descriptor is registered; it is stored on the
        // same desc object, so the registered descriptor still picks it up.
        desc.setValidator(fieldValidator);

        //-- _description
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        // Same immutable String handling as for version, but this node is a child element, not an
        // attribute.
        desc.setImmutable(true);
        handler = new XMLFieldHandler() {

            public Object getValue(Object object) throws IllegalStateException {
                TimeSeriesDisplayConfigComplexType target = (TimeSeriesDisplayConfigComplexType) object;
                return target.getDescription();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    TimeSeriesDisplayConfigComplexType target = (TimeSeriesDisplayConfigComplexType) object;
                    target.setDescription((String) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return null;
            }
        };
        desc.setHandler(handler);
        // Unlike the version attribute, which gets no namespace URI, every element here is
        // qualified with the type's namespace.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);

        addFieldDescriptor(desc);

        // No setMinOccurs call, so description stays optional; the type validator only asks for
        // whitespace to be preserved.
        fieldValidator = new FieldValidator();
        { //-- local scope
            {
                StringValidator typeValidator = new StringValidator();
                typeValidator.setWhiteSpace("preserve");
                fieldValidator.setValidator(typeValidator);
            }
        }
        desc.setValidator(fieldValidator);

        //-- _generalDisplayConfig
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GeneralDisplayOptionComplexType.class, "_generalDisplayConfig", "generalDisplayConfig", org.exolab.castor.xml.NodeType.Element);
        // Handler for a nested complex element; getValue and setValue go straight to the bean's
        // generalDisplayConfig property.
        handler = new XMLFieldHandler() {

            public Object getValue(Object object) throws IllegalStateException {
                TimeSeriesDisplayConfigComplexType target = (TimeSeriesDisplayConfigComplexType) object;
                return target.getGeneralDisplayConfig();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    TimeSeriesDisplayConfigComplexType target = (TimeSeriesDisplayConfigComplexType) object;
                    target.setGeneralDisplayConfig((GeneralDisplayOptionComplexType) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            // During unmarshalling Castor calls this to get an empty child object, fills it from
            // the nested element, then passes it to setValue.
            public java.lang.Object newInstance(java.lang.Object parent) {
                return new GeneralDisplayOptionComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);

        addFieldDescriptor(desc);

        // Empty scope: no minOccurs and no type validator, so generalDisplayConfig is optional and
        // its content is checked by its own class descriptor.
        fieldValidator = new FieldValidator();
        { //-- local scope
        }
        desc.setValidator(fieldValidator);

        //-- _defaultViewPeriod
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_defaultViewPeriod", "defaultViewPeriod", org.exolab.castor.xml.NodeType.Element);
        handler = new XMLFieldHandler() {

            public Object getValue(Object object) throws IllegalStateException {
                TimeSeriesDisplayConfigComplexType target = (TimeSeriesDisplayConfigComplexType) object;
                return target.getDefaultViewPeriod();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    TimeSeriesDisplayConfigComplexType target = (TimeSeriesDisplayConfigComplexType) object;
                    target.setDefaultViewPeriod((RelativePeriodComplexType) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return new RelativePeriodComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // defaultViewPeriod is one of three required nodes, together with version and
        // parametersDisplayConfig.
        desc.setRequired(true);
        desc.setMultivalued(false);

        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        { //-- local scope
            // At least one defaultViewPeriod element must be present for the object to validate.
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);

        //-- _thresholdDisplayConfig
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ThresholdDisplayConfigComplexType.class, "_thresholdDisplayConfig", "thresholdDisplayConfig", org.exolab.castor.xml.NodeType.Element);
        handler = new XMLFieldHandler() {

            public Object getValue(Object object) throws IllegalStateException {
                TimeSeriesDisplayConfigComplexType target = (TimeSeriesDisplayConfigComplexType) object;
                return target.getThresholdDisplayConfig();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    TimeSeriesDisplayConfigComplexType target = (TimeSeriesDisplayConfigComplexType) object;
                    target.setThresholdDisplayConfig((ThresholdDisplayConfigComplexType) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            // Each unmarshalled thresholdDisplayConfig element gets its own new object, never one
            // shared with another parent.
            public java.lang.Object newInstance(java.lang.Object parent) {
                return new ThresholdDisplayConfigComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);

        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        { //-- local scope
        }
        desc.setValidator(fieldValidator);

        //-- _legend
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LegendDisplayOptionsComplexType.class, "_legend", "legend", org.exolab.castor.xml.NodeType.Element);
        // Handler for the optional legend element, which comes after thresholdDisplayConfig in the
        // sequence.
        handler = new XMLFieldHandler() {

            public Object getValue(Object object) throws IllegalStateException {
                TimeSeriesDisplayConfigComplexType target = (TimeSeriesDisplayConfigComplexType) object;
                return target.getLegend();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    TimeSeriesDisplayConfigComplexType target = (TimeSeriesDisplayConfigComplexType) object;
                    target.setLegend((LegendDisplayOptionsComplexType) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return new LegendDisplayOptionsComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);

        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        { //-- local scope
        }
        desc.setValidator(fieldValidator);

        //-- _timeMarkersDisplayConfig
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeMarkersDisplayConfigComplexType.class, "_timeMarkersDisplayConfig", "timeMarkersDisplayConfig", org.exolab.castor.xml.NodeType.Element);
        handler = new XMLFieldHandler() {

            public Object getValue(Object object) throws IllegalStateException {
                TimeSeriesDisplayConfigComplexType target = (TimeSeriesDisplayConfigComplexType) object;
                return target.getTimeMarkersDisplayConfig();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    TimeSeriesDisplayConfigComplexType target = (TimeSeriesDisplayConfigComplexType) object;
                    target.setTimeMarkersDisplayConfig((TimeMarkersDisplayConfigComplexType) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            // Returns a new empty time-markers object for Castor to fill from the nested element.
            public java.lang.Object newInstance(java.lang.Object parent) {
                return new TimeMarkersDisplayConfigComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);

        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        { //-- local scope
        }
        desc.setValidator(fieldValidator);

        //-- _parametersDisplayConfig
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ParametersDisplayConfigComplexType.class, "_parametersDisplayConfig", "parametersDisplayConfig", org.exolab.castor.xml.NodeType.Element);
        handler = new XMLFieldHandler() {

            public Object getValue(Object object) throws IllegalStateException {
                TimeSeriesDisplayConfigComplexType target = (TimeSeriesDisplayConfigComplexType) object;
                return target.getParametersDisplayConfig();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    TimeSeriesDisplayConfigComplexType target = (TimeSeriesDisplayConfigComplexType) object;
                    target.setParametersDisplayConfig((ParametersDisplayConfigComplexType) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return new ParametersDisplayConfigComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Second required element; an object whose getParametersDisplayConfig returns null fails
        // validation.
        desc.setRequired(true);
        desc.setMultivalued(false);

        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        { //-- local scope
            // minOccurs of 1 enforces that parametersDisplayConfig is present, matching
            // setRequired above.
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);

        //-- _ensemblesDisplayConfig
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.EnsemblesDisplayConfigComplexType.class, "_ensemblesDisplayConfig", "ensemblesDisplayConfig", org.exolab.castor.xml.NodeType.Element);
        handler = new XMLFieldHandler() {

            public Object getValue(Object object) throws IllegalStateException {
                TimeSeriesDisplayConfigComplexType target = (TimeSeriesDisplayConfigComplexType) object;
                return target.getEnsemblesDisplayConfig();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    TimeSeriesDisplayConfigComplexType target = (TimeSeriesDisplayConfigComplexType) object;
                    target.setEnsemblesDisplayConfig((EnsemblesDisplayConfigComplexType) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return new EnsemblesDisplayConfigComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);

        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        { //-- local scope
        }
        desc.setValidator(fieldValidator);

        //-- _moduleInstanceIdMappings
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ModuleInstanceIdMappingsComplexType.class, "_moduleInstanceIdMappings", "moduleInstanceIdMappings", org.exolab.castor.xml.NodeType.Element);
        // Handler for the optional moduleInstanceIdMappings element; single-valued like every
        // element in this type, so setValue replaces any earlier value.
        handler = new XMLFieldHandler() {

            public Object getValue(Object object) throws IllegalStateException {
                TimeSeriesDisplayConfigComplexType target = (TimeSeriesDisplayConfigComplexType) object;
                return target.getModuleInstanceIdMappings();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    TimeSeriesDisplayConfigComplexType target = (TimeSeriesDisplayConfigComplexType) object;
                    target.setModuleInstanceIdMappings((ModuleInstanceIdMappingsComplexType) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return new ModuleInstanceIdMappingsComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);

        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        { //-- local scope
        }
        desc.setValidator(fieldValidator);

        //-- _statisticalFunctions
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesStatisticalFunctionsComplexType.class, "_statisticalFunctions", "statisticalFunctions", org.exolab.castor.xml.NodeType.Element);
        handler = new XMLFieldHandler() {

            public Object getValue(Object object) throws IllegalStateException {
                TimeSeriesDisplayConfigComplexType target = (TimeSeriesDisplayConfigComplexType) object;
                return target.getStatisticalFunctions();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    TimeSeriesDisplayConfigComplexType target = (TimeSeriesDisplayConfigComplexType) object;
                    target.setStatisticalFunctions((TimeSeriesStatisticalFunctionsComplexType) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return new TimeSeriesStatisticalFunctionsComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);

        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        { //-- local scope
        }
        desc.setValidator(fieldValidator);

        //-- _descriptiveFunctionGroups
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupsComplexType.class, "_descriptiveFunctionGroups", "descriptiveFunctionGroups", org.exolab.castor.xml.NodeType.Element);
        handler = new XMLFieldHandler() {

            public Object getValue(Object object) throws IllegalStateException {
                TimeSeriesDisplayConfigComplexType target = (TimeSeriesDisplayConfigComplexType) object;
                return target.getDescriptiveFunctionGroups();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    TimeSeriesDisplayConfigComplexType target = (TimeSeriesDisplayConfigComplexType) object;
                    target.setDescriptiveFunctionGroups((DescriptiveStatisticalFunctionGroupsComplexType) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return new DescriptiveStatisticalFunctionGroupsComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);

        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        { //-- local scope
        }
        desc.setValidator(fieldValidator);

        //-- _tickUnitsConfig
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TickUnitsConfigComplexType.class, "_tickUnitsConfig", "tickUnitsConfig", org.exolab.castor.xml.NodeType.Element);
        // tickUnitsConfig is the last descriptor added, so it is the last element in the sequence.
        handler = new XMLFieldHandler() {

            public Object getValue(Object object) throws IllegalStateException {
                TimeSeriesDisplayConfigComplexType target = (TimeSeriesDisplayConfigComplexType) object;
                return target.getTickUnitsConfig();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    TimeSeriesDisplayConfigComplexType target = (TimeSeriesDisplayConfigComplexType) object;
                    target.setTickUnitsConfig((TickUnitsConfigComplexType) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return new TickUnitsConfigComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);

        addFieldDescriptor(desc);

        // Empty validator again: tickUnitsConfig is optional.
        fieldValidator = new FieldValidator();
        { //-- local scope
        }
        desc.setValidator(fieldValidator);
    }

    // Returning null means this descriptor specifies no access mode.
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    // Null means the mapped class has no base class descriptor, so all of its fields are described
    // here.
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    // Always null, since the constructor leaves identity unset.
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    // Castor uses this class to link the descriptor to TimeSeriesDisplayConfigComplexType
    // instances and to cast the objects its handlers receive.
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.TimeSeriesDisplayConfigComplexType.class;
    }

    // Null unless a prefix is assigned, which this class never does.
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    // Always the type's namespace URI, matching the URI set on each element descriptor.
    public String getNameSpaceURI() {
        return nsURI;
    }

    // The descriptor is its own type validator, so validating an object runs through the field
    // validators registered in the constructor.
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    // Returns the schema type name, not an element name used in documents.
    public String getXMLName() {
        return xmlName;
    }


}
