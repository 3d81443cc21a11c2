/*
 * A plain holder for three GMonthDay values, named value, start and end, each read and written
 * without conversion. Setters store whatever is passed, including null. Nothing checks one field
 * against another, such as start against end.
 */
package nl.ixvodex.fews.castor;

/**
 * Class MonthDayWithAggregationPeriodComplexType.
 * 
 * Bound through MonthDayWithAggregationPeriodComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class MonthDayWithAggregationPeriodComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _value.
     */
    private org.exolab.castor.types.GMonthDay _value;

    /**
     * Field _start.
     */
    private org.exolab.castor.types.GMonthDay _start;

    /**
     * Field _end.
     */
    private org.exolab.castor.types.GMonthDay _end;


      //----------------/
     //- Constructors -/
    //----------------/

    public MonthDayWithAggregationPeriodComplexType() {
        // The constructor sets nothing, so all three fields start as null until set.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public org.exolab.castor.types.GMonthDay getEnd() {
        return this._end;
    }

    public org.exolab.castor.types.GMonthDay getStart() {
        return this._start;
    }

    public org.exolab.castor.types.GMonthDay getValue() {
        return this._value;
    }

    /**
     * Stores the reference as given; the caller and this object then share the same GMonthDay
     * instance.
     */
    public void setEnd(final org.exolab.castor.types.GMonthDay end) {
        this._end = end;
    }

    public void setStart(final org.exolab.castor.types.GMonthDay start) {
        this._start = start;
    }

    public void setValue(final org.exolab.castor.types.GMonthDay value) {
        this._value = value;
    }

}
