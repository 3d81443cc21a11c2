/*
 * Static factory that wraps a raw object array in a new ModuleRun.
 */
package nl.ixvodex.fews.master.data.forecastdata;

public class ModuleRunFactory {

  private ModuleRunFactory() {

  }

  public static ModuleRun create(Object[] theData) {
    return new ModuleRun(theData);
  }

}
