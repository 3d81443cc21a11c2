/*
 * Turns a correlation-set configuration object into a forecast setup: one downstream (forecast)
 * time series set, a list of upstream support sets, optional event selection criteria and an
 * output set. The private constructor is reached through createFromCastor and runs four loaders in
 * a fixed order; the last loader depends on the support sets that the first one builds. Accessors
 * then expose the split sets, a map from each support location id to its parameter id, and values
 * read straight from the correlation element. CorrelationEventSets.getCorrelationEvents reads the
 * downstream parameter id, downstream location id and selection criteria from here to pick and
 * flag events. Datums and display unit conversions are mutable state that callers set afterwards.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import nl.ixvodex.fews.castor.CorrelationEquationsComplexType;
import nl.ixvodex.fews.castor.CorrelationSetComplexType;
import nl.ixvodex.fews.castor.SelectionCriteriaComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice2;
import nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType;
import nl.ixvodex.fews.castor.types.EventSelectionTypeType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.util.RelativePeriod;

import org.exolab.castor.xml.ValidationException;

public class CorrelationSet {

    /**
     * The configuration object is kept so that the equation, event selection and descriptor
     * accessors, and also canSave and canRun, read its values as given, while the set fields below
     * hold rebuilt copies.
     */
    private CorrelationSetComplexType castor;
    /**
     * Maps each support location id to the parameter id of the support set it came from. It is
     * filled by loadUpstreamLocationIds. Because it is a HashMap, its key order, and so the order
     * returned by getUpstreamLocations, need not follow the configuration order.
     */
    private HashMap<String, String> upstreamLocationIds = new HashMap<String, String>();
    /**
     * Stays null when the correlation has no selection criteria; CorrelationEventSets then marks
     * every event active.
     */
    private SelectionCriteria selectionCriteria;

    private TimeSeriesSetComplexType[] upstreamSets;
    private TimeSeriesSetComplexType downstreamSet;
    private TimeSeriesSetComplexType forecastSet;

    /**
     * NaN means no datum has been supplied; only the setters below change these.
     */
    private float downstreamDatum = Float.NaN;
    private float upstreamDatum = Float.NaN;
    private UnitConversion[] upstreamDisplayUnitConversions;
    private UnitConversion downstreamDisplayUnitConversion;


    /**
     * Order matters: loadUpstreamLocationIds walks the upstreamSets array built by
     * loadInputTimeSeriesSets, and a ValidationException from any loader aborts construction.
     */
    private CorrelationSet(CorrelationSetComplexType castor) throws Exception {
        this.castor = castor;
        loadInputTimeSeriesSets();
        loadCorrelation();
        loadOutputTimeSeriesSets();
        loadUpstreamLocationIds();
    }

    private void loadOutputTimeSeriesSets() {
        forecastSet = this.castor.getOutputTimeSerieSet();
    }

    private void loadCorrelation() throws Exception {
        final SelectionCriteriaComplexType sc = this.castor.getCorrelation().getSelectionCriteria();
        if (sc != null) {
            this.selectionCriteria = SelectionCriteria.createFromCastor(sc, ConfigFile.NONE);
        } else {
            this.selectionCriteria = null;
        }
    }


    /**
     * Splits the input sets around the forecast location id of the correlation element. Each input
     * set must list explicit location ids; a location set, or no locations at all, is rejected.
     * The set containing the forecast location becomes the downstream set and the others become
     * support sets, each stored as a fresh copy. Example: forecast location B with input sets
     * {A,B} and {C} gives downstream {B} and support sets {A} and {C}.
     */
    private void loadInputTimeSeriesSets() throws Exception {

        final TimeSeriesSetComplexType[] timeSeries = this.castor.getInputTimeSerieSet();
        // A null forecast location id matches no location id, so it ends in the missing-downstream
        // exception below.
        final String angularLocationId = castor.getCorrelation().getForecastLocationId();

        ArrayList<TimeSeriesSetComplexType> supportCorrelationSets = new ArrayList<TimeSeriesSetComplexType>(timeSeries.length);

        for (TimeSeriesSetComplexType timeSerie : timeSeries) {
            boolean angularDataFound = false;
            TimeSeriesSetComplexTypeChoice2 choice2 = timeSerie.getTimeSeriesSetComplexTypeChoice2();
            if (choice2 == null) {
                throw new ValidationException("No locations defined in correlation set");
            }

            if (choice2.getLocationSetId() != null) {
                throw new ValidationException("Location sets not supported by the CorrelationSet class");
            }
            String[] ids = choice2.getLocationId();
            for (String id : ids) {
                // The flag is overwritten for each id, and the loop stops at the first match. It
                // therefore ends true only when some id equals the forecast location.
                angularDataFound = id.equals(angularLocationId);
                if (angularDataFound) {
                    break;
                }
            }

            if (angularDataFound) {
                // Only one input set may contain the forecast location.
                if (downstreamSet != null) {
                    throw new ValidationException("Multiple downstream locations defined: " + angularLocationId);
                }
                // A mixed set is split in two. The downstream copy keeps only the forecast
                // location, and a second copy loses it and joins the support sets, so the forecast
                // location never appears among the support locations.
                if (choice2.getLocationId().length > 1) {
                    downstreamSet = copyTimeSeriesSet(timeSerie);
                    TimeSeriesSetComplexTypeChoice2 c2 = new TimeSeriesSetComplexTypeChoice2();
                    c2.addLocationId(angularLocationId);
                    downstreamSet.setTimeSeriesSetComplexTypeChoice2(c2);

                    TimeSeriesSetComplexType supportSet = copyTimeSeriesSet(timeSerie);
                    supportSet.getTimeSeriesSetComplexTypeChoice2().removeLocationId(angularLocationId);
                    supportCorrelationSets.add(supportSet);
                } else {
                    // Here the set holds only the forecast location. In both branches the
                    // downstream set therefore ends up with exactly that one location id.
                    downstreamSet = copyTimeSeriesSet(timeSerie);
                }
            } else {
                supportCorrelationSets.add(copyTimeSeriesSet(timeSerie));
            }
        }

        // Sets without the forecast location leave this array empty rather than null.
        this.upstreamSets = supportCorrelationSets.toArray(new TimeSeriesSetComplexType[supportCorrelationSets.size()]);

        if (downstreamSet == null) {
            throw new ValidationException("No downstream locations defined in correlation set");
        }
    }

    /**
     * Builds a new configuration object field by field. Location ids and module instance ids are
     * added one by one into newly created choice objects, so removing a location id from the
     * copy's choice does not touch the source's choice object. When an id list is null, the
     * location set id or module instance set id is carried over instead.
     */
    private TimeSeriesSetComplexType copyTimeSeriesSet(TimeSeriesSetComplexType source) {
        TimeSeriesSetComplexType sorsin = new TimeSeriesSetComplexType();
        sorsin.setDescription(source.getDescription());
        TimeSeriesSetComplexTypeChoice2 choice2 = new TimeSeriesSetComplexTypeChoice2();
        TimeSeriesSetComplexTypeChoice2 sourceChoice2 = source.getTimeSeriesSetComplexTypeChoice2();
        String[] locationIds = sourceChoice2.getLocationId();
        if (locationIds != null) {
            for (int j = 0; j < locationIds.length; j++) {
                choice2.addLocationId(locationIds[j]);
            }
        } else if (sourceChoice2.getLocationSetId() != null) {
            choice2.setLocationSetId(sourceChoice2.getLocationSetId());
        }
        sorsin.setTimeSeriesSetComplexTypeChoice2(choice2);

        sorsin.setValueType(source.getValueType());
        sorsin.setParameterId(source.getParameterId());
        sorsin.setQualifierId(source.getQualifierId());
        TimeSeriesSetComplexTypeChoice c = source.getTimeSeriesSetComplexTypeChoice();
        TimeSeriesSetComplexTypeChoice c2 = new TimeSeriesSetComplexTypeChoice();
        String[] moduleInstanceIds = c.getModuleInstanceId();
        if (moduleInstanceIds != null) {
            for (int j = 0; j < moduleInstanceIds.length; j++) {
                c2.addModuleInstanceId(moduleInstanceIds[j]);
            }
        } else if (c.getModuleInstanceSetId() != null) {
            c2.setModuleInstanceSetId(c.getModuleInstanceSetId());
        }
        sorsin.setTimeSeriesSetComplexTypeChoice(c2);
        sorsin.setTimeSeriesType(source.getTimeSeriesType());
        sorsin.setTimeStep(source.getTimeStep());
        sorsin.setTimeSeriesSetComplexTypeChoice3(source.getTimeSeriesSetComplexTypeChoice3());
        sorsin.setReadWriteMode(source.getReadWriteMode());
        sorsin.setDelay(source.getDelay());
        sorsin.setMultiplier(source.getMultiplier());
        sorsin.setDivider(source.getDivider());
        sorsin.setIncrementer(source.getIncrementer());
        return sorsin;
    }

    /**
     * Runs after loadInputTimeSeriesSets. A location id listed in two support sets throws instead
     * of keeping either parameter. For example, support sets {A} with parameter H and {A} with
     * parameter Q are rejected.
     */
    private void loadUpstreamLocationIds() throws Exception {
        if (upstreamSets == null) return;
        for (int i = 0; i < upstreamSets.length; i++) {
            String[] locationIds = upstreamSets[i].getTimeSeriesSetComplexTypeChoice2().getLocationId();
            for (int j = 0; j < locationIds.length; j++) {
                if (upstreamLocationIds.containsKey(locationIds[j]))
                    throw new ValidationException("Support time series sets contain multiple instances of location id: " + locationIds[j]);
                this.upstreamLocationIds.put(locationIds[j], upstreamSets[i].getParameterId());
            }
        }
    }


    /**
     * Creates a new correlationSet object from the specified castor.
     *
     * @param castor to create the object from
     * @return the created correlationSet
     * @throws Exception when the specified castor doesn't fulfill the correlationSet schema
     */
    public static CorrelationSet createFromCastor(CorrelationSetComplexType castor)
            throws Exception {

        if (castor == null) {
            throw new IllegalArgumentException("castor == null");
        }
        return new CorrelationSet(castor);
    }


    /**
     * @return the upstream locations
     */
    public String[] getUpstreamLocations() {
        // Returns a new array built from the map keys; editing the array does not change this set.
        Set<String> keySet = upstreamLocationIds.keySet();
        return keySet.toArray(new String[keySet.size()]);
    }

    /**
     * Get all station names of the upstream locations
     *
     * @return station names
     */
    public String[] getUpstreamStationNames(final RegionLocations l) {
        if (l == null) throw new NullPointerException("Argument 'locations' missing");
        // Names come in the same order as getUpstreamLocations, one per id. A location unknown to
        // the region keeps its id as its name.
        final String[] locationIds = getUpstreamLocations();
        String[] names = new String[locationIds.length];
        for (int i = 0; i < locationIds.length; i++) {
            final Location location = l.get(locationIds[i]);
            if (location != null) names[i] = location.getName();
            else names[i] = locationIds[i];
        }
        return names;
    }


    /**
     * Returns the time series set containing the forecasted locations and the parameterID.
     *
     * @return the time series set.
     */
    public TimeSeriesSetComplexType getDownStreamTimeSeriesSet() {
        return this.downstreamSet;
    }

    public TimeSeriesSetComplexType[] getUpstreamTimeSeriesSets() {
        return this.upstreamSets;
    }

    public TimeSeriesSetComplexType getForecastTimeSeriesSet() {
        return this.forecastSet;
    }


    /**
     * @return the downstream parameter id, or null when not yet defined
     */
    public String getDownstreamParameterId() {
        if (this.downstreamSet == null) return null;
        return this.downstreamSet.getParameterId();
    }

    /**
     * Support location parameter.
     *
     * @return the support parameter id
     */
    public String getUpstreamLocationParameterId(String supportLocation) throws Exception {
        // A location that is not a support location, including the downstream location, has no
        // entry and throws instead of returning null.
        String id = this.upstreamLocationIds.get(supportLocation);
        if (id == null) {
            throw new ValidationException("No parameter defined for support location id: " + supportLocation);
        }
        return id;
    }

    /**
     * Downstream location
     *
     * @return the downstream location id, or null when not yet defined
     */
    public String getDownstreamLocationId() {
        if (this.downstreamSet == null) return null;
        TimeSeriesSetComplexTypeChoice2 choice2 = this.downstreamSet.getTimeSeriesSetComplexTypeChoice2();
        if (choice2 == null) return null;
        // Index 0 is the forecast location id, because the constructor leaves exactly one location
        // in the downstream set.
        return choice2.getLocationId(0);
    }

    /**
     * @param locations to retrieve downstream station name
     * @return the downstream station name, or the location id when the location is not found
     */
    public String getDownstreamStationName(final RegionLocations locations) {
        if (locations == null) throw new NullPointerException("Argument 'locations' missing");
        final String id = getDownstreamLocationId();
        // A location missing from the region falls back to its id, as in getUpstreamStationNames.
        final Location location = locations.get(id);
        if (location != null) return location.getName();
        else return id;
    }

    /**
     * the event selection type
     *
     * @return the event selection type
     */
    public EventSelectionTypeType getEventSelectionType() {
        return this.castor.getCorrelation().getEventSelectionType();
    }

    /**
     * Descriptor id
     *
     * @return descriptor id
     */
    public String getTravelTimesDescriptorId() {
        return this.castor.getCorrelation().getTravelTimesDescriptorId();
    }

    /**
     * Descriptor id
     *
     * @return descriptor id
     */
    public String getEventSetsDescriptorId() {
        return this.castor.getCorrelation().getEventSetsDescriptorId();
    }


    /**
     * selection criteria
     *
     * @return selection criteria
     */
    public SelectionCriteria getSelectionCriteria() {
        return this.selectionCriteria;
    }

    /**
     * equation type
     *
     * @return equation type
     */
    public CorrelationEquationsComplexType getEquationType() {
        return this.castor.getCorrelation().getEquationType();
    }


    /**
     * @return the forecast parameter id
     */
    public String getForecastParameterId() {
        if (this.castor.getOutputTimeSerieSet() == null) return null;
        return this.castor.getOutputTimeSerieSet().getParameterId();
    }

    /**
     * checks whether the correlation set is defined in such a way that save can be published
     *
     * @return true when save is OK
     */
    public boolean canSave() {
        // Only the output set is checked. Each missing part returns false at the first gap, and
        // the relative view period is required in addition to the choice that holds it.
        final TimeSeriesSetComplexType timeSerieSet = this.castor.getOutputTimeSerieSet();

        if (timeSerieSet == null) {
            return false;
        }
        if (timeSerieSet.getTimeSeriesSetComplexTypeChoice() == null) {
            return false;
        }
        if (timeSerieSet.getValueType() == null) {
            return false;
        }
        if (timeSerieSet.getParameterId() == null) {
            return false;
        }
        if (timeSerieSet.getTimeSeriesSetComplexTypeChoice2() == null) {
            return false;
        }
        if (timeSerieSet.getTimeSeriesType() == null) {
            return false;
        }
        if (timeSerieSet.getTimeStep() == null) {
            return false;
        }

        if (timeSerieSet.getTimeSeriesSetComplexTypeChoice3() == null) {
            return false;
        }
        if (timeSerieSet.getTimeSeriesSetComplexTypeChoice3().getRelativeViewPeriod() == null) {
            return false;
        }

        return true;
    }


    /**
     * checks whether the correlation set is defined in such a way that run is allowed.
     *
     * @return true when run is allowed
     */
    public boolean canRun() {
        // Every input set must be fully specified, including its relative view period.
        final TimeSeriesSetComplexType[] sets = this.castor.getInputTimeSerieSet();
        // Reads the input sets from the configuration, not the split copies, so a set later split
        // into downstream and support parts is checked once. A null element or any missing part
        // returns false at once, and an empty array passes.
        for (int i = 0; i < sets.length; i++) {
            TimeSeriesSetComplexType timeSerieSet = sets[i];
            if (timeSerieSet == null) {
                return false;
            }
            if (timeSerieSet.getTimeSeriesSetComplexTypeChoice() == null) {
                return false;
            }
            if (timeSerieSet.getValueType() == null) {
                return false;
            }
            if (timeSerieSet.getParameterId() == null) {
                return false;
            }
            if (timeSerieSet.getTimeSeriesSetComplexTypeChoice2() == null) {
                return false;
            }
            if (timeSerieSet.getTimeSeriesType() == null) {
                return false;
            }
            if (timeSerieSet.getTimeStep() == null) {
                return false;
            }

            if (timeSerieSet.getTimeSeriesSetComplexTypeChoice3() == null) {
                return false;
            }
            if (timeSerieSet.getTimeSeriesSetComplexTypeChoice3().getRelativeViewPeriod() == null) {
                return false;
            }
        }
        return true;
    }

    public RelativePeriod getRelativeViewPeriod() {
        // Each missing level of the downstream set's view period gives RelativePeriod.NEVER, and a
        // failed conversion does the same, so callers get NEVER instead of an exception.
        if (downstreamSet == null) return RelativePeriod.NEVER;
        if (downstreamSet.getTimeSeriesSetComplexTypeChoice3() == null) return RelativePeriod.NEVER;

        final TimeSeriesSetRelativePeriodComplexType relativeViewPeriod = downstreamSet.getTimeSeriesSetComplexTypeChoice3().getRelativeViewPeriod();
        if (relativeViewPeriod == null) return RelativePeriod.NEVER;
        try {
            return CastorUtils.createRelativePeriodFromCastor(relativeViewPeriod, "relativeViewPeriod", nl.ixvodex.util.ConfigFile.NONE);
        } catch (Exception e) {
            return RelativePeriod.NEVER;
        }
    }

    @Override
    public String toString() {
        // The same fixed label is returned for every instance, whatever its locations.
        return "Correlation Set";
    }


    public void setDownstreamDatum(float downDatum) {
        this.downstreamDatum = downDatum;
    }

    public float getDownstreamDatum() {
        return downstreamDatum;
    }

    public float getUpstreamDatum() {
        return upstreamDatum;
    }

    public void setUpstreamDatum(float datum) {
        this.upstreamDatum = datum;
    }

    public void setUpstreamDisplayUnitConversions(UnitConversion[] value) {
        this.upstreamDisplayUnitConversions = value;
    }

    /**
     * Stores the value as given; it stays null until this is called.
     */
    public void setDownstreamDisplayUnitConverion(UnitConversion value) {
        this.downstreamDisplayUnitConversion = value;
    }

    /**
     * Null until setUpstreamDisplayUnitConversions is called; the array is returned as stored.
     */
    public UnitConversion[] getUpstreamDisplayUnitConversions() {
        return upstreamDisplayUnitConversions;
    }

    public UnitConversion getDownstreamDisplayUnitConversion() {
        return downstreamDisplayUnitConversion;
    }
}
