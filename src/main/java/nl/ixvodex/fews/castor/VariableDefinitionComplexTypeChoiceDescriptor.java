/*
 * Gives Castor the mapping for VariableDefinitionComplexTypeChoice, a choice group whose single
 * alternative is a TimeSeriesSequenceGroup. The group has no element name of its own.
 * VariableDefinitionComplexTypeDescriptor nests it as a container, and it in turn nests
 * TimeSeriesSequenceGroup as a container. As a result, the fields of the time series group appear
 * directly in the enclosing element.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * ClassDescriptor for VariableDefinitionComplexTypeChoice
 */
public class VariableDefinitionComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName;
    private XMLFieldDescriptor identity;

    public VariableDefinitionComplexTypeChoiceDescriptor() {
        // Choice compositor with only one registered alternative, so the time series group is the
        // only content this choice can hold.
        setCompositorAsChoice();
        FieldHandler handler;
        XMLFieldDescriptorImpl desc = null;
        FieldValidator v = null;

        // -- local element descriptors
        XMLFieldDescriptorImpl elemDesc = null;

        // -- _timeSeriesSequenceGroup
        desc = new XMLFieldDescriptorImpl(TimeSeriesSequenceGroup.class, "_timeSeriesSequenceGroup", "-error-if-this-is-used-", NodeType.Element);
        // A new TimeSeriesSequenceGroup is created through its constructor reference when its
        // content is unmarshalled, then stored with the setter.
        handler = new XmlFieldGetterSetterNewInstance(VariableDefinitionComplexTypeChoice::getTimeSeriesSequenceGroup, VariableDefinitionComplexTypeChoice::setTimeSeriesSequenceGroup, TimeSeriesSequenceGroup::new);
        desc.setHandler(handler);
        desc.setContainer(true);
        // The nested descriptor supplies the group's fields, which Castor matches in place of the
        // placeholder name.
        desc.setClassDescriptor(new TimeSeriesSequenceGroupDescriptor());
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _timeSeriesSequenceGroup
        v = new FieldValidator();
        // The group must be present once; a choice object with no group set fails validation.
        v.setMinOccurs(1);
        desc.setValidator(v);
    }//-- VariableDefinitionComplexTypeChoiceDescriptor()


    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * No identity is assigned in this class, so this returns null.
     */
    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.VariableDefinitionComplexTypeChoice.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        return this;
    }

    /**
     * xmlName was never set, so this returns null, matching the group's use as a nameless
     * container.
     */
    public String getXMLName() {
        return xmlName;
    }

}
