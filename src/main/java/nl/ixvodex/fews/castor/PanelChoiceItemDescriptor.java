/*
 * Tells Castor how to map PanelChoiceItem to and from XML. The constructor registers one element
 * field descriptor for each of its three children, each in the package's namespace and
 * single-valued. Each descriptor gets an anonymous handler that reads and writes the child through
 * PanelChoiceItem's accessors and creates a fresh child object while unmarshalling. The compositor
 * is set to choice, so the three elements are treated as alternatives. The remaining overrides
 * report the mapped class and namespace, and hand back the descriptor itself as the validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class PanelChoiceItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * The constructor assigns nsPrefix, xmlName and identity no value, so their getters return
     * null.
     */
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    public PanelChoiceItemDescriptor() {
        super();
        // Class-level namespace; each field descriptor below is given the same URI.
        this.nsURI = "http://www.ixvodex.nl/fews";

        // Marks the children as a choice, so Castor expects one of scenarioSelect, valueEdit or
        // timeEdit rather than a sequence of them.
        this.setCompositorAsChoice();
        XMLFieldDescriptorImpl desc = null;
        XMLFieldHandler handler = null;
        FieldValidator fieldValidator = null;

        //-- initialize element descriptors

        //-- _scenarioSelect
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TaskRunDialogScenarioSelectorComplexType.class, "_scenarioSelect", "scenarioSelect", NodeType.Element);
        // Castor calls this handler to reach the field; getValue casts object to PanelChoiceItem,
        // so passing another type throws ClassCastException.
        handler = new XMLFieldHandler() {

            public Object getValue(Object object) throws IllegalStateException {
                nl.ixvodex.fews.castor.PanelChoiceItem target = (nl.ixvodex.fews.castor.PanelChoiceItem) object;
                return target.getScenarioSelect();
            }

            // Any failure, such as a value of the wrong class, is rethrown as
            // IllegalStateException carrying only the original exception's toString text.
            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    nl.ixvodex.fews.castor.PanelChoiceItem target = (nl.ixvodex.fews.castor.PanelChoiceItem) object;
                    target.setScenarioSelect((nl.ixvodex.fews.castor.TaskRunDialogScenarioSelectorComplexType) value);
                }
                catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            // Called during unmarshalling to create the child object that the parsed element
            // fills, before setValue stores it on the item.
            public Object newInstance(Object parent) {
                return new nl.ixvodex.fews.castor.TaskRunDialogScenarioSelectorComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: at most one scenarioSelect element per item.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _scenarioSelect
        fieldValidator = new FieldValidator();
        // A FieldValidator left at its default settings is attached to this field.
        desc.setValidator(fieldValidator);
        //-- _valueEdit
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TaskRunDialogValueEditorComplexType.class, "_valueEdit", "valueEdit", NodeType.Element);
        // Same pattern for valueEdit, bound to getValueEdit and setValueEdit and creating a
        // TaskRunDialogValueEditorComplexType while unmarshalling.
        handler = new XMLFieldHandler() {

            public Object getValue(Object object) throws IllegalStateException {
                nl.ixvodex.fews.castor.PanelChoiceItem target = (nl.ixvodex.fews.castor.PanelChoiceItem) object;
                return target.getValueEdit();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    nl.ixvodex.fews.castor.PanelChoiceItem target = (nl.ixvodex.fews.castor.PanelChoiceItem) object;
                    target.setValueEdit((nl.ixvodex.fews.castor.TaskRunDialogValueEditorComplexType) value);
                }
                catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(Object parent) {
                return new nl.ixvodex.fews.castor.TaskRunDialogValueEditorComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: at most one valueEdit element per item.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _valueEdit
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        //-- _timeEdit
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TaskRunDialogTimeEditorComplexType.class, "_timeEdit", "timeEdit", NodeType.Element);
        // Same pattern for timeEdit, bound to getTimeEdit and setTimeEdit and creating a
        // TaskRunDialogTimeEditorComplexType while unmarshalling.
        handler = new XMLFieldHandler() {

            public Object getValue(Object object) throws IllegalStateException {
                nl.ixvodex.fews.castor.PanelChoiceItem target = (nl.ixvodex.fews.castor.PanelChoiceItem) object;
                return target.getTimeEdit();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    nl.ixvodex.fews.castor.PanelChoiceItem target = (nl.ixvodex.fews.castor.PanelChoiceItem) object;
                    target.setTimeEdit((nl.ixvodex.fews.castor.TaskRunDialogTimeEditorComplexType) value);
                }
                catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(Object parent) {
                return new nl.ixvodex.fews.castor.TaskRunDialogTimeEditorComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: at most one timeEdit element per item.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _timeEdit
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * No parent descriptor, so this mapping is the only one consulted for PanelChoiceItem's
     * fields.
     */
    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Binds this descriptor to PanelChoiceItem; the handlers above cast to that class.
     */
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.PanelChoiceItem.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor validates instances itself, through the validation inherited from
     * XMLClassDescriptorImpl, which works with the field validators and choice compositor set up
     * in the constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }

}
