/*
 * Translates a time series key from one of several header types into the matching key on the other
 * side of an id map. Descriptor, EA and PI keys carry an external parameter and location, which
 * are looked up in the id map and resolved to a FEWS header from the supplied collection, with the
 * ensemble member adjusted. A FEWS header goes the other way and becomes a descriptor carrying the
 * external ids. Keys of any other type, and lookups that find nothing, yield null.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.ParameterLocation;
import nl.ixvodex.fews.system.data.timeseries.ParameterLocationEnsemble;
import nl.ixvodex.fews.system.plugin.common.EaTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Maps original EA time series descriptors to FEWS time series header.
 */
public class TimeSeriesDescriptorMap {
    private final FewsTimeSeriesHeaders fewsTimeSeriesHeaders;
    private final IdMap idMap;

    public TimeSeriesDescriptorMap(FewsTimeSeriesHeaders fewsTimeSeriesHeaders, IdMap idMap) {
        if (fewsTimeSeriesHeaders == null) {
            throw new IllegalArgumentException("argument 'fewsTimeSeriesHeaders' is null");
        }
        if (idMap == null) {
            throw new IllegalArgumentException("argument 'idMap' is null");
        }
        this.fewsTimeSeriesHeaders = fewsTimeSeriesHeaders;
        this.idMap = idMap;
    }


    /**
     * Without a header collection, external keys cannot be resolved and only FEWS header keys map
     * to descriptors; getDestinationKeyClass reports TimeSeriesDescriptor in this mode.
     */
    public TimeSeriesDescriptorMap(IdMap idMap) {
        if (idMap == null)
            throw new IllegalArgumentException("argument 'idMap' is null");
        fewsTimeSeriesHeaders = null;
        this.idMap = idMap;
    }

    /**
     * Descriptor, EA and PI keys share the lookup by parameter and location id; only the FEWS
     * header branch builds a new object itself.
     */
    public Object getKey(Object key, TimeSeriesArray array) {

        if (key instanceof TimeSeriesDescriptor) {

            TimeSeriesDescriptor descriptor = (TimeSeriesDescriptor) key;
            String inputParameterId = descriptor.getParameter();
            String inputLocationId = descriptor.getStationReference();
            return getFewsTimeSeriesDescriptor(inputParameterId, inputLocationId);

        } else if (key instanceof EaTimeSeriesHeader) {

            EaTimeSeriesHeader header = (EaTimeSeriesHeader) key;
            String inputParameterId = header.getParameterId();
            String inputLocationId = header.getLocationId();
            return getFewsTimeSeriesDescriptor(inputParameterId, inputLocationId);

        } else if (key instanceof FewsTimeSeriesHeader) {

            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) key;
            // The reverse lookup includes the ensemble member; when no external id exists, this
            // branch falls through to return null.
            ExternalId externalId = idMap.getExternalId(header.getParameter(), header.getLocation(), header.getEnsembleMember());
            if (externalId != null) {
                String dataType = header.getParameterType().getName();
                String unit = header.getUnit();
                // Location and parameter come from the external id, while data type, unit,
                // location name, time step and view period come from the FEWS header.
                return new TimeSeriesDescriptor(externalId.getLocationId(), externalId.getParameterId(), dataType, unit,
                    header.getLocationName(), header.getTimeStep(), header.getViewPeriod()
                );
            }

        } else if (key instanceof PiTimeSeriesHeader) {
            PiTimeSeriesHeader header = (PiTimeSeriesHeader) key;

            return getFewsTimeSeriesDescriptor(header.getParameterId(), header.getLocationId());
        }

        return null;
    }

    /**
     * Returns the found header unchanged when no member is requested or it already has that
     * member, otherwise a copy with the requested member; a null header stays null.
     */
    private Object ensureEnsembleMember(FewsTimeSeriesHeader first, EnsembleMember ensembleMember) {
        if (first == null) {
            return null;
        } else if (ensembleMember == null) {
            return first;
        } else if (first.getEnsembleMember().equals(ensembleMember)) {
            return first;
        }
        return first.createCopyNewEnsembleMember(ensembleMember);
    }

    public Class getDestinationKeyClass() {
        if (fewsTimeSeriesHeaders != null)
            return FewsTimeSeriesHeader.class;
        else
            return TimeSeriesDescriptor.class;
    }

    private Object getFewsTimeSeriesDescriptor(String inputParameterId, String inputLocationId) {
        ParameterLocationEnsemble ple = idMap.getParameterLocationEnsemble(inputParameterId, inputLocationId);
        if (ple == null) {
            return null;
        }
        if (ple.getParameterLocation() == null) {
            return null;
        }
        if (fewsTimeSeriesHeaders != null) {
            ParameterLocation pl = ple.getParameterLocation();
            EnsembleMember em = ple.getEnsembleMember();
            // The collection is queried with the parameter and location from the id map together
            // with its ensemble member, which may be null.
            FewsTimeSeriesHeader first = fewsTimeSeriesHeaders.getFirst(pl.getParameter(), pl.getLocation(), em);
            return ensureEnsembleMember(first, em);
        }
        // without FEWS time series headers there is nothing to map to
        return null;
    }
}
