package nl.ixvodex.fews.system.data.config;

/**
 * The nested interfaces have no members and only mark configuration kinds as distinct types. Type
 * is Identifiable so that these markers and the descriptor classes (e.g. MapLayerDescriptor) both
 * fit the descriptor parameter of ConfigFiles and ConfigFileSelection.
 */
public interface Type extends nl.ixvodex.util.Identifiable {
	interface ColdStates extends Type {}
	interface Roots extends Type {}
	interface Systems extends Type {}
	interface Regions extends Type {}
	interface Workflows extends Type {}
	interface Modules extends Type {}
	interface Pars extends Type {}
	interface DataSets extends Type {}
	interface MapLayers extends Type {}
	interface Icons extends Type {}
	interface Displays extends Type {}
	interface ReportTemplates extends Type {}
	interface ReportImages extends Type {}
	interface TravelTimes extends Type {}
	interface CorrelationEventsSets extends Type {}
	interface CoefficientSets extends Type {}
	interface WebResources extends Type {}
	interface PiServices extends Type {}
	interface UnitConversions extends Type {}
	interface FlagConversions extends Type {}
	interface IdMaps extends Type {}
}
