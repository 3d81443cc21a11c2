/*
 * Declares an empty public class in this package, with no members.
 */
package nl.ixvodex.fews.system.data.states;

public class CurrentWarmModuleInstanceStates {

}
