/*
 * Holds one calibration set's settings in plain fields and converts them to and from the Castor
 * binding type CalibrationSetComplexType. createFromCastor reads a Castor object, copies its stop
 * criteria into a local CalibrationStopCriteria and turns the method and indicator enumerations
 * into strings. The public constructor instead takes a Period and region TimeSeriesSet objects and
 * converts the series sets to their Castor form. getCalibrationSetCastorObject goes the other way:
 * it parses the strings back with valueOf and narrows the double thresholds to float. It creates
 * the Castor object once, caches it, and then overwrites and returns that same instance on every
 * later call.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

import java.util.Date;

import nl.ixvodex.fews.castor.CalibrationSetComplexType;
import nl.ixvodex.fews.castor.CalibrationStopCriteriaComplexType;
import nl.ixvodex.fews.castor.PeriodComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.types.CalibrationMethodEnumStringType;
import nl.ixvodex.fews.castor.types.ModulePerformanceEnumStringType;
import nl.ixvodex.fews.gui.plugin.calibration.controller.CalibrationStopCriteria;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.util.Period;

public class CalibrationSet
{

  // private set of variables for the calibrationSet
  private String id;
  private String name;
  private String description;
  private String workFlowDescriptorId;
  private String moduleInstanceDescriptorId;
  private String moduleParameterFileVersion;
  private Date startDate;
  private Date endDate;
  private CalibrationStopCriteria stopCriteria;
  /**
   * Stored as text and parsed back with ModulePerformanceEnumStringType.valueOf, so it must hold a
   * name that enumeration accepts.
   */
  private String performanceIndicatorType;
  /**
   * Parsed back with CalibrationMethodEnumStringType.valueOf when converting to Castor, so it must
   * be a valid name of that enumeration.
   */
  private String calibrationMethod;

  /**
   * Both constructors leave the series sets in their Castor form, which is the form both the
   * getters and the Castor export use.
   */
  private TimeSeriesSetComplexType observedTimeSeriesSet;
  private TimeSeriesSetComplexType simulatedTimeSeriesSet;
  /**
   * Stays null until getCalibrationSetCastorObject is first called, even for sets built by
   * createFromCastor, because the input object is not kept.
   */
  private CalibrationSetComplexType calibrationSetComplexType = null;

  // method used to create the set from a castor defined calibrationSet
  public static CalibrationSet
       createFromCastor(CalibrationSetComplexType calibrationSet)
  {
     // get the values from the input CalibrationSet
     String description = calibrationSet.getDescription();
     String id = calibrationSet.getId();
     String name = calibrationSet.getName();


     TimeSeriesSetComplexType observedTimeSeriesSet = calibrationSet.getObservedTimeSeriesSet();
     TimeSeriesSetComplexType simulatedTimeSeriesSet = calibrationSet.getSimulatedTimeSeriesSet();

     // WorkFlow and Module References
     String moduleInstanceDescriptorId = calibrationSet.getModuleInstanceDescriptorId();
     String workFlowDescriptorId = calibrationSet.getWorkflowDescriptorId();
     String moduleParameterVersion = calibrationSet.getModuleParameterFileVersion();

     // start and end dates of the calibration period
     Date startDate = calibrationSet.getCalibrationPeriod().getStartDate();
     Date endDate = calibrationSet.getCalibrationPeriod().getEndDate();

     // convert castor defined stopCriteria to local stopCriteria
     CalibrationStopCriteria stopCriteria = new CalibrationStopCriteria();
     // The stop criteria are copied field by field into the local type, rather than keeping a
     // reference to the Castor object.
     stopCriteria.setMaxNumberofRuns(calibrationSet.getStopCriteria().getMaxIterations());
     stopCriteria.setMinChangeinPerformance(calibrationSet.getStopCriteria().getMinChangeinPerformance());
     stopCriteria.setMinChangeinParameterVector(calibrationSet.getStopCriteria().getMinChangeinParameterVector());


     // get the calibraiton and performence method
     String calibrationMethod = calibrationSet.getCalibrationMethod().toString();
     String performenceType = calibrationSet.getPerformanceIndicator().toString();


     // create and return the calibrationSet from the above data
     CalibrationSet calSet = new CalibrationSet(id, name, description,
                             workFlowDescriptorId, moduleInstanceDescriptorId, moduleParameterVersion,
                             startDate, endDate, calibrationMethod,
                             stopCriteria, performenceType, observedTimeSeriesSet, simulatedTimeSeriesSet);


     return calSet;
  }

   // protected constructor for the calibrationSet
   protected CalibrationSet(  String id, String name, String description,
                     String WorkFlowDescriptorId, String ModuleInstanceDescriptorId,
                     String moduleParameterFileVersion,
                     Date start, Date end, String calibrationMethod,
                     CalibrationStopCriteria stopCriteria, String performenceType,
                     TimeSeriesSetComplexType observedTimeSeriesSet, TimeSeriesSetComplexType simulatedTimeSeriesSet)
  {
     // The Castor series set objects are stored as passed in, so the caller and this set share
     // them.
     this. id = id;
     this.name = name;
     this.description = description;
     this.workFlowDescriptorId = WorkFlowDescriptorId;
     this.moduleInstanceDescriptorId = ModuleInstanceDescriptorId;
     this.observedTimeSeriesSet = observedTimeSeriesSet;
     this.simulatedTimeSeriesSet = simulatedTimeSeriesSet;
         this.moduleParameterFileVersion = moduleParameterFileVersion;
     this.startDate = start;
     this.endDate = end;
     this.calibrationMethod = calibrationMethod;
     this.stopCriteria = stopCriteria;
     this.performanceIndicatorType = performenceType;
  }

    /**
     * calibrationPeriod must not be null, because only its start and end dates are read from it.
     * The two TimeSeriesSet arguments are converted to Castor form with getCastorObject.
     */
    public CalibrationSet(
        String id, String name, String description,
        String WorkFlowDescriptorId,
        String ModuleInstanceDescriptorId,
        String moduleParameterFileVersion,
        Period calibrationPeriod,
        String calibrationMethod,
        CalibrationStopCriteria calibrationStopCriteria,
        String performanceIndicatorType,
        TimeSeriesSet observedTimeSeriesSet,
        TimeSeriesSet simulatedTimeSeriesSet)
    {
        this.id = id;
        this.name = name;
        this.description = description;
        this.workFlowDescriptorId = WorkFlowDescriptorId;
        this.moduleInstanceDescriptorId = ModuleInstanceDescriptorId;
        this.observedTimeSeriesSet =
            TimeSeriesSet.getCastorObject(observedTimeSeriesSet);
        this.simulatedTimeSeriesSet =
            TimeSeriesSet.getCastorObject(simulatedTimeSeriesSet);
        this.moduleParameterFileVersion = moduleParameterFileVersion;
        this.startDate = calibrationPeriod.getStartDate();
        this.endDate = calibrationPeriod.getEndDate();
        this.calibrationMethod = calibrationMethod;
        this.stopCriteria = calibrationStopCriteria;
        this.performanceIndicatorType = performanceIndicatorType;
    }

  public String getId()
  {
    return id;
  }

  public String getName()
  {
    return name;
  }


  public String getDescription()
  {
     return description;
  }

  public String getWorkFlowDescriptorId()
  {
     return workFlowDescriptorId;
  }

  public String getModuleInstanceDescriptorId()
  {
    return moduleInstanceDescriptorId;
  }

  public TimeSeriesSetComplexType getObservedTimeSeriesSet()
  {
     return this.observedTimeSeriesSet;
  }

  public TimeSeriesSetComplexType getSimulatedTimeSeriesSet()
  {
     return this.simulatedTimeSeriesSet;
  }
  /**
   * Returns null until getCalibrationSetCastorObject has run. After that it returns the cached
   * object as last filled.
   */
  public CalibrationSetComplexType getCalibrationSetComplexType()
  {
     return this.calibrationSetComplexType;
  }

	public String getModuleParameterFileVersion()
	{
		return moduleParameterFileVersion;
	}

  public Date getStartDate()
  {
     return startDate;
  }

   public Date getEndDate()
  {
     return endDate;
  }


   public CalibrationStopCriteria getStopCriteria()
   {
     return stopCriteria;
   }

   public String getPerformanceIndicatorType()
   {
     return performanceIndicatorType;
   }

   public String getCalibrationMethod()
   {
     return calibrationMethod;
   }

    /**
     * Create the castor object corresponding to this object
     *
     * @return the castor object
     */
    public CalibrationSetComplexType getCalibrationSetCastorObject()
    {

         // create a new CalibrationSet
         if (calibrationSetComplexType == null)
          calibrationSetComplexType = new CalibrationSetComplexType();

         // set the attributes into the calibrationSet
         calibrationSetComplexType.setId(id);
         // Every call writes all attributes again, so the cached object reflects the current field
         // values.
         calibrationSetComplexType.setDescription(description);
         calibrationSetComplexType.setWorkflowDescriptorId(workFlowDescriptorId);
         calibrationSetComplexType.setModuleInstanceDescriptorId(moduleInstanceDescriptorId);
         calibrationSetComplexType.setName(name);
         // The series set objects are set by reference, so the cached Castor object and this set
         // share them.
         calibrationSetComplexType.setObservedTimeSeriesSet(observedTimeSeriesSet);
         calibrationSetComplexType.setSimulatedTimeSeriesSet(simulatedTimeSeriesSet);
         calibrationSetComplexType.setModuleParameterFileVersion(moduleParameterFileVersion);

         // create the calibration period
         PeriodComplexType calibrationPeriod = new PeriodComplexType();
         calibrationPeriod.setStartDate(startDate);
         calibrationPeriod.setEndDate(endDate);
         // The method string is then parsed with valueOf, so an unknown name gives no valid
         // enumeration value.
         calibrationSetComplexType.setCalibrationPeriod(calibrationPeriod);

         // the calibration method
         calibrationSetComplexType.setCalibrationMethod(
           CalibrationMethodEnumStringType.valueOf(calibrationMethod));

         // create the stop criteria
         CalibrationStopCriteriaComplexType stopCriteriaComplexType = new
           CalibrationStopCriteriaComplexType();
         // The maximum iteration count is copied as is. The two minimum changes are narrowed from
         // double to float, so any precision beyond a float's is lost; for example, 0.1 is stored
         // as the nearest float to 0.1.
         stopCriteriaComplexType.setMaxIterations(stopCriteria.getMaxNumberofRuns());
         stopCriteriaComplexType.setMinChangeinPerformance((float)stopCriteria.getMinChangeinPerformance());
         stopCriteriaComplexType.setMinChangeinParameterVector((float)stopCriteria.getMinChangeinParameterVector());
         // Next, the indicator string is parsed back with ModulePerformanceEnumStringType.valueOf,
         // which reverses the toString done in createFromCastor.
         calibrationSetComplexType.setStopCriteria(stopCriteriaComplexType);

         // the performence type
         calibrationSetComplexType.setPerformanceIndicator(
           ModulePerformanceEnumStringType.valueOf(performanceIndicatorType));

         // return the resulting castor calibration set
        return this.calibrationSetComplexType;
    }


}
