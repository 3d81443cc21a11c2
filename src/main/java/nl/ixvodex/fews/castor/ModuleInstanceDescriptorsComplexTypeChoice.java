/*
 * Castor wrapper around a single ModuleInstanceDescriptorsComplexTypeChoiceItem, used as one
 * element of the choice list in ModuleInstanceDescriptorsComplexType. Like that class, it
 * marshals, unmarshals and validates itself through Castor's static Marshaller and Unmarshaller
 * and a new Validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;

@SuppressWarnings("serial")
public class ModuleInstanceDescriptorsComplexTypeChoice implements java.io.Serializable {
    /**
     * Null until the setter is called; getter and setter pass the reference through without
     * copying it.
     */
    private ModuleInstanceDescriptorsComplexTypeChoiceItem moduleInstanceDescriptorsComplexTypeChoiceItem;

    public ModuleInstanceDescriptorsComplexTypeChoice() {
        super();
    }

    public ModuleInstanceDescriptorsComplexTypeChoiceItem getModuleInstanceDescriptorsComplexTypeChoiceItem() {
        return moduleInstanceDescriptorsComplexTypeChoiceItem;
    }

    /**
     * Turns a ValidationException into false; runtime exceptions still propagate to the caller.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out)
            throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setModuleInstanceDescriptorsComplexTypeChoiceItem(ModuleInstanceDescriptorsComplexTypeChoiceItem moduleInstanceDescriptorsComplexTypeChoiceItem) {
        this.moduleInstanceDescriptorsComplexTypeChoiceItem = moduleInstanceDescriptorsComplexTypeChoiceItem;
    }

    /**
     * Static factory that reads one choice element from reader through Castor's class-based
     * Unmarshaller.
     */
    public static ModuleInstanceDescriptorsComplexTypeChoice unmarshalModuleInstanceDescriptorsComplexTypeChoice(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (ModuleInstanceDescriptorsComplexTypeChoice)
                org.exolab.castor.xml.Unmarshaller.unmarshal(ModuleInstanceDescriptorsComplexTypeChoice.class, reader);
    }

    /**
     * A new Validator is built per call, so repeated checks share no state.
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
