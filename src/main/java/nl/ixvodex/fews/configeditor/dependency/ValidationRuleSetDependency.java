/*
 * Value holder linking a validation rule set to a time series set that depends on it; unlike
 * ModuleConfigDependency it carries no module instance descriptor.
 */
package nl.ixvodex.fews.configeditor.dependency;

import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.ValidationRuleSetComplexType;

public class ValidationRuleSetDependency
    implements Dependency {

  private ValidationRuleSetComplexType validationRuleSet;
  private TimeSeriesSetComplexType dependentTimeSeriesSet;


  /**
   * Both arguments are stored as given, with no null checks.
   */
  public ValidationRuleSetDependency(ValidationRuleSetComplexType validationRuleSet,
                                     TimeSeriesSetComplexType timeSeriesSet) {

    this.validationRuleSet = validationRuleSet;
    this.dependentTimeSeriesSet = timeSeriesSet;
  }


  public ValidationRuleSetComplexType getValidationRuleSet() {
    return validationRuleSet;
  }


  public TimeSeriesSetComplexType getDependentTimeSeriesSet() {
    return dependentTimeSeriesSet;
  }
}
