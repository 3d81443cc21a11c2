/*
 * Groups one region's configuration: filters, parameter groups, locations, parameters, qualifiers
 * and workflow descriptors, the last four as region-specific collections.
 */
package nl.ixvodex.fews.openapi;

public interface RegionConfig {

    Filters getFilters();

    ParameterGroups getParameterGroups();

    RegionLocations getLocations();

    RegionParameters getParameters();

    RegionQualifiers getQualifiers();

    WorkflowDescriptors getWorkflowDescriptors();
}
