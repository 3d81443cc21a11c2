/*
 * Castor XML class descriptor for AmalgamateTaskComplexType, mapping it to a sequence of two child
 * elements: a single maximumCombinedBlobLength bound to a TimeSpanComplexType, then one or more
 * timeSeriesSet elements collected into a list of TimeSeriesSetComplexType. The constructor builds
 * both field descriptors in that order, reusing the same local variables, and registers each with
 * addFieldDescriptor before moving on. The getters give Castor the namespace, XML name and Java
 * class it uses to pick this descriptor, and getValidator returns the descriptor so both minimum
 * counts are checked on validation.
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
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class AmalgamateTaskComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "AmalgamateTaskComplexType";
    private XMLFieldDescriptor identity;

    public AmalgamateTaskComplexTypeDescriptor() {
        super();
        // Under the sequence compositor, maximumCombinedBlobLength must come before the
        // timeSeriesSet elements, matching the registration order below; swapping the two blocks
        // changes the expected XML.
        setCompositorAsSequence();

        Class _autoComplexTypeX_javaClass = null;
        XMLFieldDescriptorImpl _autoComplexTypeX_descriptor = null;
        FieldHandler _autoComplexTypeX_handler = null;
        FieldValidator _autoComplexTypeX_validator = null;
        _autoComplexTypeX_javaClass = TimeSpanComplexType.class;
        _autoComplexTypeX_descriptor = new XMLFieldDescriptorImpl(_autoComplexTypeX_javaClass, "_maximumCombinedBlobLength", "maximumCombinedBlobLength", NodeType.Element);
        // The handler receives the getter, the setter and the TimeSpanComplexType constructor for
        // this single nested object.
        _autoComplexTypeX_handler = (new XmlFieldGetterSetterNewInstance(AmalgamateTaskComplexType::getMaximumCombinedBlobLength, AmalgamateTaskComplexType::setMaximumCombinedBlobLength, TimeSpanComplexType::new));
        _autoComplexTypeX_descriptor.setHandler(_autoComplexTypeX_handler);
        _autoComplexTypeX_descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _autoComplexTypeX_descriptor.setRequired(true);
        _autoComplexTypeX_descriptor.setMultivalued(false);
        addFieldDescriptor(_autoComplexTypeX_descriptor);

        _autoComplexTypeX_validator = new FieldValidator();
        { //-- local scope
            // Required plus a minimum of one: a task without maximumCombinedBlobLength fails
            // validation.
            _autoComplexTypeX_validator.setMinOccurs(1);
        }
        _autoComplexTypeX_descriptor.setValidator(_autoComplexTypeX_validator);

        // Reassigning the locals starts the second field; the first descriptor stays in place
        // because it was already registered.
        _autoComplexTypeX_javaClass = TimeSeriesSetComplexType.class;
        _autoComplexTypeX_descriptor = new XMLFieldDescriptorImpl(_autoComplexTypeX_javaClass, "_timeSeriesSetList", "timeSeriesSet", NodeType.Element);
        _autoComplexTypeX_handler = (new XmlListFieldHandler<AmalgamateTaskComplexType, TimeSeriesSetComplexType>(AmalgamateTaskComplexType::getTimeSeriesSet, AmalgamateTaskComplexType::addTimeSeriesSet, TimeSeriesSetComplexType::new));
        _autoComplexTypeX_descriptor.setHandler(_autoComplexTypeX_handler);
        _autoComplexTypeX_descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _autoComplexTypeX_descriptor.setRequired(true);
        // Multivalued: every timeSeriesSet element is added to the one list, and at least one is
        // required by the minimum below.
        _autoComplexTypeX_descriptor.setMultivalued(true);
        addFieldDescriptor(_autoComplexTypeX_descriptor);

        _autoComplexTypeX_validator = new FieldValidator();
        { //-- local scope
            _autoComplexTypeX_validator.setMinOccurs(1);
        }
        _autoComplexTypeX_descriptor.setValidator(_autoComplexTypeX_validator);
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
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.AmalgamateTaskComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
}
