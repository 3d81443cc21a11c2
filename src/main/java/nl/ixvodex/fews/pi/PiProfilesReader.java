/*
 * Loads an XML profiles document with Castor into a ProfilesComplexType once, at construction, and
 * turns each profile in it into a coverage-type TimeSeriesArray when read is called. For each
 * profile, read resolves the start, end and event times in the document's time zone, or in the
 * default zone when the document gives none. It builds the time step from the start time and
 * converts each event's label/value list into a Coverage. Consecutive events whose labels match in
 * count and order share one Geometry object. setDefaultTimeZone only has an effect if called
 * before read, and only when the document has no time zone.
 */
package nl.ixvodex.fews.pi;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.pi.DateTimeComplexType;
import nl.ixvodex.fews.castor.pi.ProfileComplexType;
import nl.ixvodex.fews.castor.pi.ProfileEventComplexType;
import nl.ixvodex.fews.castor.pi.ProfileXdataComplexType;
import nl.ixvodex.fews.castor.pi.ProfilesComplexType;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

public class PiProfilesReader {
    /**
     * Shared by every instance and built once for the profiles root type, so every unmarshal call
     * goes through this single object.
     */
    public static Unmarshaller unmarshaller = new Unmarshaller(ProfilesComplexType.class);

    /**
     * Filled by the constructor and never reassigned; every other method reads from it.
     */
    private ProfilesComplexType profiles;
    /**
     * Returned by getTimeZone only when the parsed document carries no time zone of its own.
     */
    private TimeZone defaultTimeZone = DateUtils.GMT;

    public PiProfilesReader(File configFile) throws PiIoException {
        // Validation
        if (configFile == null) {
            throw new NullPointerException("Argument configFile missing");
        }
        // Checked here so that a missing path fails with IllegalArgumentException rather than the
        // PiIoException that unmarshal would raise.
        if (!configFile.exists()) {
            throw new IllegalArgumentException("Config file does not exist: " + configFile.getPath());
        }

        // Initialization
        profiles = unmarshal(configFile);
    }

    public PiProfilesReader(String path) throws PiIoException {
        this(new File(path));
    }

    private ProfilesComplexType unmarshal(File configFile) throws PiIoException {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(configFile);
            // Reads through a buffer of 1 * 1024 * 1024 = 1,048,576 bytes.
            InputSource inputSource = new InputSource(new BufferedInputStream(fileInputStream, 1 * 1024 * 1024));
            Object unmarshalled = unmarshaller.unmarshal(inputSource);
            // A null result becomes a PiIoException, so the constructor never stores a null
            // document.
            if (unmarshalled == null) {
                throw new PiIoException("Could not unmarshal longitudinal profiles file: " + configFile.getPath());
            }
            return (ProfilesComplexType) unmarshalled;

        } catch (FileNotFoundException e) {
            throw new PiIoException(e.getMessage(), e);
        } catch (MarshalException e) {
            throw new PiIoException(e.getMessage(), e);
        } catch (ValidationException e) {
            throw new PiIoException(e.getMessage(), e);
        } finally {
            // A failure to close is swallowed so that it cannot replace the returned document or
            // an exception already being thrown.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    // nothing more can be done here
                }
            }
        }
    }

    public GeoDatum getGeoDatum() {
        // The assert only runs with assertions enabled. Without them, whatever GeoDatum.get
        // returns is passed on unchecked.
        GeoDatum geoDatum = GeoDatum.get(profiles.getGeoDatum());
        assert geoDatum != null;
        return geoDatum;
    }

    /**
     * Converts the document's offset, a double in hours, into a TimeZone on each call; without
     * one, the settable default is returned instead.
     */
    public TimeZone getTimeZone() {
        if (!profiles.hasTimeZone()) {
            return defaultTimeZone;
        }
        return TimeZoneUtils.createTimeZoneFromDouble(profiles.getTimeZone());
    }

    public TimeZone getDefaultTimeZone() {
        return defaultTimeZone;
    }

    /**
     * Null is rejected because getTimeZone hands this value straight back to callers and
     * readProfileArray uses it for every time.
     */
    public void setDefaultTimeZone(TimeZone defaultTimeZone) {
        if (defaultTimeZone == null) {
            throw new IllegalArgumentException("defaultTimeZone == null");
        }
        this.defaultTimeZone = defaultTimeZone;
    }

    public TimeSeriesArrays read() throws PiIoException {
        ProfileComplexType[] castorProfiles = profiles.getProfile();
        // Sized to the profile count; the result holds one array per profile, in document order.
        TimeSeriesArrays profileArrays = new TimeSeriesArrays(PiTimeSeriesHeader.class, castorProfiles.length);
        for (int i = 0; i < castorProfiles.length; i++) {
            TimeSeriesArray profileArray = readProfileArray(castorProfiles[i]);
            profileArrays.add(profileArray);
        }
        return profileArrays;
    }

    private TimeSeriesArray readProfileArray(ProfileComplexType profileComplexType) throws PiIoException {
        DateTimeComplexType startDate = profileComplexType.getStartDate();
        DateTimeComplexType endDate = profileComplexType.getEndDate();
        // The start, the end and every event time of this profile are all resolved in this one
        // zone.
        TimeZone timeZone = getTimeZone();
        long start = PiCastorUtils.getDateTime(startDate, timeZone);
        long end = PiCastorUtils.getDateTime(endDate, timeZone);
        Period period = new Period(start, end);

        TimeStep timeStep;
        try {
            // The time step is anchored on the profile's start time.
            timeStep = PiCastorUtils.createTimeStepFromPiCastorAndStartTime(profileComplexType.getTimeStep(), start);
        } catch (ValidationException e) {
            // Only the message is carried over; the ValidationException is not attached as the
            // cause.
            throw new PiIoException(e.getMessage());
        }

        PiTimeSeriesHeader header = new PiTimeSeriesHeader();
        header.setLocationId(profileComplexType.getLocationId());
        header.setParameterId(profileComplexType.getParameterId());
        header.setTimeStep(timeStep);

        ProfileEventComplexType[] events = profileComplexType.getEvent();

        // The capacity is only a sizing hint: 100 for a non-equidistant step, otherwise the number
        // of step times that getNrOfTimesInPeriod counts between start and end.
        int initialCapacity = 100;
        if (timeStep.isEquidistant()) {
            initialCapacity = timeStep.getNrOfTimesInPeriod(period);
        }

        TimeSeriesArray profileArray = new TimeSeriesArray(
                TimeSeriesArray.Type.COVERAGE,
                header,
                header.getTimeStep(),
                initialCapacity);
        // Carried across iterations so that readLongitudinalProfile can reuse the last geometry
        // when the labels repeat.
        Geometry previousGeometry = null;
        for (int i = 0; i < events.length; i++) {
            Coverage profile = readLongitudinalProfile(events[i].getXdata(), previousGeometry);
            previousGeometry = profile.getGeometry();

            long eventTime = PiCastorUtils.getDateTime(events[i].getDate(), events[i].getTime(), timeZone);
            // An event off the time step grid aborts the whole read with a PiIoException, and no
            // partial result is returned.
            if (!timeStep.isValidTime(eventTime)) {
                throw new PiIoException("Event time is not valid according to time step:" + new Date(eventTime) + timeStep);
            }

            // The coverage is stored under the event's own date and time, not under a position
            // derived from the step.
            profileArray.putOriginal(eventTime, profile);
        }

        return profileArray;
    }

    /**
     * Builds one Coverage from an event's label/value pairs, keeping their order, with the indexes
     * 0, 1, 2, ... as chainages. For example, labels A, B, C with values 1.5, -999, 2 give values
     * 1.5, NaN, 2 at chainages 0, 1, 2.
     */
    private Coverage readLongitudinalProfile(ProfileXdataComplexType[] data, Geometry previousDefinition) {
        String[] labels = new String[data.length];
        double[] dummyChainages = new double[data.length];
        float[] values = new float[data.length];
        for (int i = 0; i < data.length; i++) {
            String label = data[i].getLabel();
            float value = data[i].getValue();
            // Only an exact -999 is turned into NaN; every other value passes through unchanged.
            if (value == -999) {
                value = Float.NaN;
            }

            values[i] = value;
            labels[i] = label;
            dummyChainages[i] = i;
        }

        // Short-circuits on the first event, when there is no previous geometry yet.
        boolean equalsPreviousDefinition = previousDefinition != null && equalsPreviousDefinition(previousDefinition, labels);
        Geometry geometry = equalsPreviousDefinition ? previousDefinition : new ProfileGeometry(dummyChainages, labels);

        return new Coverage(geometry, values);
    }

    /**
     * Returns true only when the count and every label match position by position; for example,
     * previous labels A, B against new labels B, A give false.
     */
    private boolean equalsPreviousDefinition(Geometry previousDefinition, String[] labels) {
        if (previousDefinition.getCellCount() != labels.length) return false;
        for (int i = 0; i < labels.length; i++) {
            if (!previousDefinition.getLabels().get(i).equals(labels[i])) return false;
        }
        return true;
    }

    public void close() {
    }

}
