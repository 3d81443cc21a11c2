/*
 * Describes to Castor how the choice group inside a time series export run maps to XML: three
 * repeating element lists and one single string element, declared as alternatives. The constructor
 * builds one field descriptor per element. Each descriptor gets a handler made from method
 * references on TimeSeriesExportRunComplexTypeChoice, then a FieldValidator with its occurrence
 * and string rules. TimeSeriesExportRunComplexTypeDescriptor creates an instance of this class and
 * attaches it as a container field. The getters report the Java class and namespace, and hand back
 * this descriptor as its own validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class TimeSeriesExportRunComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix, nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    public TimeSeriesExportRunComplexTypeChoiceDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        // Declares the group as a schema choice, so the fields registered below are alternatives
        // rather than an ordered sequence.
        setCompositorAsChoice();
        // Both locals are reused: each field block below overwrites them before registering the
        // next descriptor.
        XMLFieldDescriptorImpl desc = null;
        FieldValidator fieldValidator = null;

        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_timeSeriesSetList", "timeSeriesSet", NodeType.Element);
        // The handler gets the list getter, the add method and a constructor reference used to
        // create a TimeSeriesSetComplexType.
        desc.setHandler(new XmlListFieldHandler<TimeSeriesExportRunComplexTypeChoice, nl.ixvodex.fews.castor.TimeSeriesSetComplexType>(
                TimeSeriesExportRunComplexTypeChoice::getTimeSeriesSet,
                TimeSeriesExportRunComplexTypeChoice::addTimeSeriesSet,
                TimeSeriesSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        // A minimum of zero lets the element be absent, and no maximum is set here, so any number
        // may repeat.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ZLayersTimeSeriesSetsComplexType.class, "_timeSeriesSetsList", "timeSeriesSets", NodeType.Element);
        desc.setHandler(new XmlListFieldHandler<TimeSeriesExportRunComplexTypeChoice, nl.ixvodex.fews.castor.ZLayersTimeSeriesSetsComplexType>(
                TimeSeriesExportRunComplexTypeChoice::getTimeSeriesSets,
                TimeSeriesExportRunComplexTypeChoice::addTimeSeriesSets,
                ZLayersTimeSeriesSetsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        // Plain strings need no constructor reference, so this handler is given only the getter
        // and the add method.
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_filterIdList", "filterId", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlListFieldHandler<TimeSeriesExportRunComplexTypeChoice, java.lang.String>(
                TimeSeriesExportRunComplexTypeChoice::getFilterId,
                TimeSeriesExportRunComplexTypeChoice::addFilterId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(0);
        {//local scope
            StringValidator sv = new StringValidator();
            // Each filterId must be 1 to 64 characters, with whitespace kept as written; for
            // example, a 65-character id fails validation.
            sv.setMinLength(1);
            sv.setMaxLength(64);
            sv.setWhiteSpace("preserve");
            fieldValidator.setValidator(sv);
        }
        desc.setValidator(fieldValidator);

        // Unlike the three lists, this field is single-valued and uses a getter and setter pair;
        // no setMinOccurs call is made for it.
        desc = new XMLFieldDescriptorImpl(String.class, "_annotationLocationSetId", "annotationLocationSetId", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(
                TimeSeriesExportRunComplexTypeChoice::getAnnotationLocationSetId,
                TimeSeriesExportRunComplexTypeChoice::setAnnotationLocationSetId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        {//local scope
            StringValidator sv = new StringValidator();
            sv.setMinLength(1);
            sv.setMaxLength(64);
            sv.setWhiteSpace("preserve");
            fieldValidator.setValidator(sv);
        }
        desc.setValidator(fieldValidator);
    }

    @SuppressWarnings("rawtypes")
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.TimeSeriesExportRunComplexTypeChoice.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor itself serves as the TypeValidator, so validation runs through the field
     * validators registered above.
     */
    public TypeValidator getValidator() {
        return this;
    }

    /**
     * The constructor never assigns xmlName, so this returns null; the group is reached through
     * the container field in the parent descriptor.
     */
    public java.lang.String getXMLName() {
        return xmlName;
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        // identity is never assigned, so this returns null and the group has no identity field.
        return identity;
    }
}
