package nl.ixvodex.fews.castor;

import java.io.IOException;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Castor binding for a time stamp tolerance, given as a unit count and time unit.
 */
@SuppressWarnings("all")
public class TimeStampToleranceComplexType implements java.io.Serializable {

    //-- java.lang.String _locationSetId
    private java.lang.String _locationSetId;

    //-- java.lang.String _locationId
    private java.lang.String _locationId;

    //-- java.lang.String _parameterId
    private java.lang.String _parameterId;

    //-- nl.ixvodex.fews.castor.types.TimeUnitEnumStringType _timeUnit
    private nl.ixvodex.fews.castor.types.TimeUnitEnumStringType _timeUnit;

    //-- int _unitCount
    private int _unitCount;

    //-- boolean _has_unitCount
    private boolean _has_unitCount;

    /** Getter. */
    public java.lang.String getLocationId(){
        return this._locationId;
    }

    /** Getter. */
    public java.lang.String getLocationSetId(){
        return this._locationSetId;
    }

    /** Getter. */
    public java.lang.String getParameterId(){
        return this._parameterId;
    }

    /** Getter. */
    public nl.ixvodex.fews.castor.types.TimeUnitEnumStringType getTimeUnit(){
        return this._timeUnit;
    }

    /** Getter. */
    public int getUnitCount(){
        // Returns 0 when the count was never set; check hasUnitCount() to tell that apart from an
        // explicit 0.
        return this._unitCount;
    }

    /** @return true if the unit count has been set */
    public boolean hasUnitCount(){
        // _has_unitCount separates an unset count from an explicit 0, since the int field defaults
        // to 0. Example: a new object gives getUnitCount() 0 and hasUnitCount() false; after
        // setUnitCount(0) it gives 0 and true.
        return this._has_unitCount;
    }

    /** See org.exolab.castor.xml.Validatable in Castor framework */
    public boolean isValid()
    {
        // Only ValidationException is turned into false; any other exception thrown from
        // validate() reaches the caller.
        try {
            validate();
        }catch(org.exolab.castor.xml.ValidationException vex ) {
            return false;
        }
        return true;
    }

    /** See org.exolab.castor.xml.Marshaller in Castor framework */
    public void marshal(final java.io.Writer out) throws MarshalException,ValidationException {
        Marshaller.marshal(this,out);
    }

    /** See org.exolab.castor.xml.Marshaller in Castor framework */
    public void marshal( final org.xml.sax.ContentHandler handler) throws IOException,MarshalException,ValidationException {
        Marshaller.marshal(this,handler);
    }

    /** Setter. */
    public void setLocationId(final java.lang.String locationId){
        this._locationId=locationId;
    }

    /** Setter. */
    public void setLocationSetId(final java.lang.String locationSetId){
        this._locationSetId=locationSetId;
    }

    /** Setter. */
    public void setParameterId(final java.lang.String parameterId){
        this._parameterId=parameterId;
    }

    /** Setter. */
    public void setTimeUnit(final nl.ixvodex.fews.castor.types.TimeUnitEnumStringType timeUnit){
        this._timeUnit=timeUnit;
    }

    /** Setter. */
    public void setUnitCount(final int unitCount){
        this._unitCount=unitCount;
        // Every call sets the flag, including for 0 or negative counts, and no method in this
        // class clears it again.
        this._has_unitCount=true;
    }

    /**  See org.exolab.castor.xml.Unmarshaller in Castor framework */
    public static TimeStampToleranceComplexType unmarshalTimeStampToleranceComplexType( final java.io.Reader reader) throws MarshalException,ValidationException{
        // Reads a standalone TimeStampToleranceComplexType. Parse and schema errors surface as
        // MarshalException or ValidationException.
        return (TimeStampToleranceComplexType)Unmarshaller.unmarshal(TimeStampToleranceComplexType.class,reader);
    }


    /** See org.exolab.castor.xml.Validatable in Castor framework */
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }


}
