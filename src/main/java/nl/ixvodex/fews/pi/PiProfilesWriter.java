/*
 * Collects time series arrays of coverages into one ProfilesComplexType and marshals it with
 * Castor to a UTF-8 XML file. write stamps the document with the configured geo datum and time
 * zone. It then converts each array into a profile holding the header ids, a time step, start and
 * end dates, and one event per non-null coverage, and writes the whole file in one go. setGeoDatum
 * and setTimeZone must be called before write to take effect. The document object is kept between
 * calls, so a second write adds its profiles to those already collected and rewrites the file with
 * all of them.
 */
package nl.ixvodex.fews.pi;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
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
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.NoneEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.variables.PropertyVariables;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;

public class PiProfilesWriter {
    private ProfilesComplexType profilesComplexType;
    private File profilesFile;
    /**
     * Used when setGeoDatum is never called or is only given null.
     */
    private GeoDatum geoDatumType = GeoDatum.ORDINANCE_SURVEY_GREAT_BRITAIN_1936;
    /**
     * Used both for the document's hour offset and for formatting every date and time that is
     * written.
     */
    private TimeZone timeZone = DateUtils.GMT;
    /**
     * Captured once in the constructor; it is null when PropertyVariables was not initialized at
     * that moment, which makes write fall back to the fixed schema location.
     */
    private final PropertyVariables variables;
    public PiProfilesWriter(String path) {
        this(new File(path));
    }

    /**
     * The profiles file is written in its one PI format for every PI version.
     */
    public PiProfilesWriter(File profilesFile, PiVersion piVersion) {
        this(profilesFile);
    }

    public PiProfilesWriter(File profilesFile) {
        if (profilesFile == null) {
            throw new NullPointerException("Argument mapStacksFile missing");
        }

        this.profilesFile = profilesFile;
        this.profilesComplexType = new ProfilesComplexType();
        if(PropertyVariables.isInitialized()) {
        	variables = PropertyVariables.getInstance();
        } else {
        	variables = null;
        }
    }

    /**
     * A null argument keeps the current value rather than clearing it.
     */
    public void setGeoDatum(GeoDatum geoDatumType) {
        if (geoDatumType != null) {
            this.geoDatumType = geoDatumType;
        }
    }

    public void setTimeZone(TimeZone timeZone) {
        if (timeZone != null) {
            this.timeZone = timeZone;
        }
    }

    private DateTimeComplexType getDateTime(long dateTime) {
        return PiCastorUtils.createPiDateTime(dateTime, timeZone);
    }

    public void write(TimeSeriesArrays profileArrays) throws PiIoException {

        try {
            // Null or empty input returns at once, without creating or touching the file.
            if (profileArrays == null || profileArrays.size() == 0) return;
            // Scalar series are refused; only arrays holding coverages can be written.
            if (profileArrays.containsScalars()) {
                throw new PiIoException("Only 'TimeSeriesLongitudinalProfileArray' supported");
            }

            profilesComplexType.setGeoDatum(geoDatumType.getName());
            // The zone is stored as its offset in hours, as a double.
            profilesComplexType.setTimeZone(TimeZoneUtils.getTimeZoneAsDouble(timeZone));

            int count = profileArrays.size();
            for (int i = 0; i < count; i++) {
                TimeSeriesArray array = profileArrays.get(i);
                writeTimeSeriesArray(array);
            }

            // The file is opened only after all profiles are converted, so a conversion error
            // leaves any existing file unchanged.
            BufferedWriter fileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(profilesFile), "UTF-8"));
            try {
                Marshaller marshaller = new Marshaller(fileWriter);
                // Validation is switched off, so the document is written as built.
                marshaller.setValidation(false);
                marshaller.setRootElement("Profiles");
                // When the PI_SCHEMALOCATION property is available, the schema location uses its
                // URL with the profiles schema file name appended; otherwise a fixed location is
                // used.
                if(variables != null && variables.containsKey("PI_SCHEMALOCATION")) {
                	marshaller.setSchemaLocation("http://www.ixvodex.nl/fews/PI " + variables.getURL("PI_SCHEMALOCATION") + "pi_profiles.xsd");
                } else {
                	marshaller.setSchemaLocation("http://www.ixvodex.nl/fews/PI http://fews.ixvodex.nl/schemas/version1.0/pi-schemas/pi_profiles.xsd");
                }
                marshaller.marshal(profilesComplexType);
            } finally {
                // The writer is closed even when marshalling fails.
                fileWriter.close();
            }
        } catch (IOException e) {
            throw new PiIoException(e.getMessage(), e);
        } catch (MarshalException e) {
            throw new PiIoException(e.getMessage(), e);
        } catch (ValidationException e) {
            throw new PiIoException(e.getMessage(), e);
        }


    }

    private void writeTimeSeriesArray(TimeSeriesArray array) throws PiIoException {
        TimeSeriesHeader header = array.getHeader();
        ProfileComplexType castorProfile = new ProfileComplexType();

        castorProfile.setLocationId(header.getLocationId());
        castorProfile.setParameterId(header.getParameterId());

        // When countMissings reports more than zero, the non-equidistant step is written in place
        // of the header's time step.
        if (array.countMissings() > 0) {
            castorProfile.setTimeStep(PiCastorUtils.getPiTimeStepCastorObject(NoneEquidistantTimeStep.INSTANCE));
        } else {
            castorProfile.setTimeStep(PiCastorUtils.getPiTimeStepCastorObject(header.getTimeStep()));
        }

        Period viewPeriod = array.getPeriod();

        // An array without a period gets the current time as both start and end, rounded to whole
        // seconds and snapped to the nearest time of the header's step.
        if (viewPeriod == Period.NEVER) {
            long dummyTime =  header.getTimeStep().nearestTime(DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis()));
            DateTimeComplexType castorDate = getDateTime(dummyTime);

            castorProfile.setStartDate(castorDate);
            castorProfile.setEndDate(castorDate);
        } else {
            castorProfile.setStartDate(getDateTime(viewPeriod.getStartTime()));
            castorProfile.setEndDate(getDateTime(viewPeriod.getEndTime()));
        }
        castorProfile.setEvent(getEvents(array));
        profilesComplexType.addProfile(castorProfile);
    }

    @Override
    public String toString() {
        return profilesComplexType.toString();
    }

    /**
     * Builds one event for each array index whose coverage is not null; null coverages are
     * skipped, so there can be fewer events than array.size().
     */
    private ProfileEventComplexType[] getEvents(TimeSeriesArray array) throws PiIoException {
        if (array == null) {
            throw new NullPointerException("Argument 'array' missing");
        }
        ArrayList eventList = new ArrayList();

        for (int i = 0; i < array.size(); i++) {
            ProfileEventComplexType event = new ProfileEventComplexType();

            long dateTime = array.getTime(i);
            // The zoned date-time is split into the separate date and time fields of the event.
            DateTimeComplexType piDateTime = PiCastorUtils.createPiDateTime(dateTime, timeZone);

            event.setDate(piDateTime.getDate());
            event.setTime(piDateTime.getTime());
            ProfileXdataComplexType[] profileData = getProfileData(array.getCoverage(i));
            if (profileData != null) {
                event.setXdata(profileData);
                eventList.add(event);
            }
        }
        return (ProfileEventComplexType[])eventList.toArray(new ProfileEventComplexType[eventList.size()]);
    }

    /**
     * Reads every cell value in one call, then pairs value i with label i; returns null for a null
     * coverage so that getEvents can drop that event.
     */
    private ProfileXdataComplexType[] getProfileData(Coverage profile) throws PiIoException {
        if (profile == null) {
            return null;
        }
        ProfileXdataComplexType[] castorProfile = new ProfileXdataComplexType[profile.getGeometry().getCellCount()];

        float[] values = new float[profile.getGeometry().getCellCount()];
        try {
            // A read failure is wrapped in a PiIoException with the original exception kept as the
            // cause.
            profile.read(values);
        } catch (IOException e) {
            throw new PiIoException(e.getMessage(), e);
        }

        for (int i=0; i<castorProfile.length; i++) {
            castorProfile[i] = new ProfileXdataComplexType();
            castorProfile[i].setLabel(profile.getLabels().get(i));
            castorProfile[i].setValue(values[i]);
        }
        return castorProfile;
    }

    public void close() {
    }
}
