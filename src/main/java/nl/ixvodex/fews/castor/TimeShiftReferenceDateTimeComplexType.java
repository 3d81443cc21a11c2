/*
 * Holds the settings of one time shift function as a Castor XML binding: a reference date/time, a
 * direction, an input variable and an output variable, plus a class name string that it carries as
 * well. Castor fills the object through the setters when unmarshalling and reads it through the
 * getters when marshalling, following the field rules in
 * TimeShiftReferenceDateTimeComplexTypeDescriptor. The validate, isValid and marshal methods all
 * hand the whole object to Castor, so those descriptor rules decide what counts as valid.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Castor binding for the time shift function that shifts relative to a reference date/time.
 */
@SuppressWarnings("all")
public class TimeShiftReferenceDateTimeComplexType extends FunctionBaseComplexType implements java.io.Serializable {
    public TimeShiftReferenceDateTimeComplexType(){
        super();
        // The constructor body runs after the field initializers, so this call sets the class name
        // a second time, through the override below, to the same string. If the two literals ever
        // differ, a new instance ends up with the value given here.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.timeshift.TimeShiftReferenceDateTimeFunction");
    }


    //-- java.lang.String _className
    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.timeshift.TimeShiftReferenceDateTimeFunction";

    //-- nl.ixvodex.fews.castor.DateTimeStringComplexType _referenceDateTime
    private nl.ixvodex.fews.castor.DateTimeStringComplexType _referenceDateTime;

    //-- nl.ixvodex.fews.castor.types.TimeShiftReferenceDateTimeDirectionEnumStringType _direction
    private nl.ixvodex.fews.castor.types.TimeShiftReferenceDateTimeDirectionEnumStringType _direction;

    //-- nl.ixvodex.fews.castor.InputVariableComplexType _inputVariable
    private nl.ixvodex.fews.castor.InputVariableComplexType _inputVariable;

    //-- nl.ixvodex.fews.castor.OutputVariableComplexType _outputVariable
    private nl.ixvodex.fews.castor.OutputVariableComplexType _outputVariable;

    /** Getter. */
    @Override
    public java.lang.String getClassName(){
        // Returns this class's own private field, which the overriding setter also writes, so
        // getter and setter stay paired rather than reaching state held in
        // FunctionBaseComplexType.
        return this._className;
    }

    /** Getter. */
    public nl.ixvodex.fews.castor.types.TimeShiftReferenceDateTimeDirectionEnumStringType getDirection(){
        return this._direction;
    }

    /** Getter. */
    public nl.ixvodex.fews.castor.InputVariableComplexType getInputVariable(){
        return this._inputVariable;
    }

    /** Getter. */
    public nl.ixvodex.fews.castor.OutputVariableComplexType getOutputVariable(){
        return this._outputVariable;
    }

    /** Getter. */
    public nl.ixvodex.fews.castor.DateTimeStringComplexType getReferenceDateTime(){
        return this._referenceDateTime;
    }

    /** See org.exolab.castor.xml.Validatable in Castor framework */
    @Override
    public boolean isValid()
    {
        // Validity is decided by running validate.
        try {
            validate();
        }catch(org.exolab.castor.xml.ValidationException vex ) {
            // Only a ValidationException turns into false; any other exception thrown during
            // validation still reaches the caller.
            return false;
        }
        return true;
    }

    /** See org.exolab.castor.xml.Marshaller in Castor framework */
    @Override
    public void marshal(final java.io.Writer out) throws MarshalException,ValidationException {
        // Castor writes this object as XML to the writer. The declared ValidationException lets a
        // failed check stop the output.
        Marshaller.marshal(this,out);
    }

    /** See org.exolab.castor.xml.Marshaller in Castor framework */
    @Override
    public void marshal( final org.xml.sax.ContentHandler handler) throws IOException,MarshalException,ValidationException {
        Marshaller.marshal(this,handler);
    }

    /** Setter. */
    @Override
    public void setClassName(final java.lang.String className){
        this._className=className;
    }

    /** Setter. */
    public void setDirection(final nl.ixvodex.fews.castor.types.TimeShiftReferenceDateTimeDirectionEnumStringType direction){
        this._direction=direction;
    }

    /** Setter. */
    public void setInputVariable(final nl.ixvodex.fews.castor.InputVariableComplexType inputVariable){
        this._inputVariable=inputVariable;
    }

    /** Setter. */
    public void setOutputVariable(final nl.ixvodex.fews.castor.OutputVariableComplexType outputVariable){
        this._outputVariable=outputVariable;
    }

    /** Setter. */
    public void setReferenceDateTime(final nl.ixvodex.fews.castor.DateTimeStringComplexType referenceDateTime){
        this._referenceDateTime=referenceDateTime;
    }

    /**  See org.exolab.castor.xml.Unmarshaller in Castor framework */
    public static TimeShiftReferenceDateTimeComplexType unmarshalTimeShiftReferenceDateTimeComplexType( final java.io.Reader reader) throws MarshalException,ValidationException{
        // Unmarshaller.unmarshal returns Object, so the cast is needed. The new instance is built
        // from the reader's XML through the setters named in the descriptor.
        return (TimeShiftReferenceDateTimeComplexType)Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeShiftReferenceDateTimeComplexType.class,reader);
    }


    /** See org.exolab.castor.xml.Validatable in Castor framework */
    @Override
    public void validate() throws ValidationException {
        // A fresh Validator is made on each call and checks this object against its descriptor.
        // That descriptor requires inputVariable, referenceDateTime, direction and outputVariable,
        // and requires className, when present, to be at least one character long.
        Validator validator = new Validator();
        validator.validate(this);
    }


}
