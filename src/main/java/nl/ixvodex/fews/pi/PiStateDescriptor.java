package nl.ixvodex.fews.pi;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * PI state descriptor: the state id, the state time and the read/write locations of the state
 * files, read from and written to a PI state xml file.
 */
public final class PiStateDescriptor {
    private final String id;
    private final long time;
    private final StateLocation[] locations;

    private PiStateDescriptor(String id, long time, StateLocation[] locations) {
        this.id = id;
        this.time = time;
        this.locations = locations;
    }

    /**
     * The time zone is used where the file gives none.
     */
    public static PiStateDescriptor readFrom(File file, TimeZone defaultTimeZone) throws IOException {
        PiStateDescriptorReader reader = new PiStateDescriptorReader(file, defaultTimeZone);
        List<?> locations = reader.getStateLocations();
        return new PiStateDescriptor(reader.getStateId(), reader.getStateTime().getTime(),
                locations.toArray(new StateLocation[locations.size()]));
    }

    public void writeTo(File file, TimeZone timeZone) throws IOException {
        PiStateDescriptorWriter writer = new PiStateDescriptorWriter(file);
        writer.writeId(id);
        writer.writeDateTime(time, timeZone);
        for (StateLocation location : locations) {
            writer.writeStateLocation(location);
        }
        writer.close();
    }

    public String getId() {
        return id;
    }

    public int getLocationCount() {
        return locations.length;
    }

    public StateLocation getLocation(int index) {
        return locations[index];
    }

    public static final class Builder {
        private String id;
        private long time;
        private final List<StateLocation> locations = new ArrayList<>();

        public void setId(String id) {
            this.id = id;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void addLocation(StateLocation location) {
            locations.add(location);
        }

        public PiStateDescriptor build() {
            return new PiStateDescriptor(id, time, locations.toArray(new StateLocation[locations.size()]));
        }
    }
}
