package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class StateSelectionChoiceGroup.
 */
@SuppressWarnings("serial")
public class StateSelectionChoiceGroup implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _stateSelectionChoiceGroupChoice
     */
    private StateSelectionChoiceGroupChoice _stateSelectionChoiceGroupChoice;

    /**
     * Field _fixedColdState
     */
    private FixedColdStateComplexType _fixedColdState;


    //----------------/
    //- Constructors -/
    //----------------/

    public StateSelectionChoiceGroup() {
        // Both fields start null.
        super();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'fixedColdState'.
     * 
     * @return the value of field 'fixedColdState'.
     */
    public FixedColdStateComplexType getFixedColdState() {
        // Null until setFixedColdState is called with a value.
        return this._fixedColdState;
    }

    /**
     * Returns the value of field
     * 'stateSelectionChoiceGroupChoice'.
     * 
     * @return the value of field 'stateSelectionChoiceGroupChoice'
     */
    public StateSelectionChoiceGroupChoice getStateSelectionChoiceGroupChoice() {
        // Null until setStateSelectionChoiceGroupChoice is called with a value.
        return this._stateSelectionChoiceGroupChoice;
    }

    /**
     * Method isValid
     */
    public boolean isValid() {
        try {
            // Only ValidationException becomes false. Other exceptions from validate() propagate.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor writes this object as XML through its descriptor.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'fixedColdState'.
     * 
     * @param fixedColdState the value of field 'fixedColdState'.
     */
    public void setFixedColdState(final FixedColdStateComplexType fixedColdState) {
        // Leaves _stateSelectionChoiceGroupChoice unchanged, so both fields can hold values at the
        // same time.
        this._fixedColdState = fixedColdState;
    }

    /**
     * Sets the value of field 'stateSelectionChoiceGroupChoice'.
     * 
     * @param stateSelectionChoiceGroupChoice the value of field
     * 'stateSelectionChoiceGroupChoice'.
     */
    public void setStateSelectionChoiceGroupChoice(
            final StateSelectionChoiceGroupChoice stateSelectionChoiceGroupChoice) {
        // Leaves _fixedColdState unchanged. Null is accepted.
        this._stateSelectionChoiceGroupChoice = stateSelectionChoiceGroupChoice;
    }

    /**
     * Method unmarshalStateSelectionChoiceGroup
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.StateSelectionChoiceGroup unmarshalStateSelectionChoiceGroup(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because StateSelectionChoiceGroup itself is the unmarshal target.
        return (nl.ixvodex.fews.castor.StateSelectionChoiceGroup)
        Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StateSelectionChoiceGroup.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call and checks this object against its Castor
        // descriptor.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
