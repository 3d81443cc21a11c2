/*
 * Holds three optional statistical function settings, standard statistics, higher moment and
 * moving average, each as a nullable reference with a plain getter and setter. Nothing ties the
 * fields together: any mix of them may be set, and unset ones stay null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StatisticalFunctionsComplexType.
 * 
 * Bound through StatisticalFunctionsComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class StatisticalFunctionsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _standard.
     */
    private StandardStatisticsComplexType _standard;

    /**
     * Field _higherMoment.
     */
    private NoAttributesOrDataComplexType _higherMoment;

    /**
     * Field _movingAverage.
     */
    private MovingAverageComplexType _movingAverage;


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticalFunctionsComplexType() {
        // All three fields start null until a setter is called.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public NoAttributesOrDataComplexType getHigherMoment() {
        return this._higherMoment;
    }

    public MovingAverageComplexType getMovingAverage() {
        return this._movingAverage;
    }

    public StandardStatisticsComplexType getStandard() {
        return this._standard;
    }

    /**
     * Stored as given; passing null removes the higher moment setting.
     */
    public void setHigherMoment(final NoAttributesOrDataComplexType higherMoment) {
        this._higherMoment = higherMoment;
    }

    public void setMovingAverage(final MovingAverageComplexType movingAverage) {
        this._movingAverage = movingAverage;
    }

    /**
     * Stored as given with no copy or check; setting null makes getStandard return null.
     */
    public void setStandard(final StandardStatisticsComplexType standard) {
        this._standard = standard;
    }

}
