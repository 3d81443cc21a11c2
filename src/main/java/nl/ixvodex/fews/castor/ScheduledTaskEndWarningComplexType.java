package nl.ixvodex.fews.castor;

/**
 * Class ScheduledTaskEndWarningComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class ScheduledTaskEndWarningComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _color.
     */
    private java.lang.Object _color;

    /**
     * Field _time.
     */
    private nl.ixvodex.fews.castor.TimeSpanComplexType _time;


      //----------------/
     //- Constructors -/
    //----------------/

    public ScheduledTaskEndWarningComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.Object getColor() {
        return this._color;
    }

    public nl.ixvodex.fews.castor.TimeSpanComplexType getTime() {
        return this._time;
    }

}
