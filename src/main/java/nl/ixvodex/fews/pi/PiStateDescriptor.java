package nl.ixvodex.fews.pi;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * A PI state descriptor: the state id, the state time and the read/write locations of the state
 * files. It is read with readFrom, made with a Builder and written with writeTo.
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
     * The file's own time zone wins; defaultTimeZone is used when the file has none.
     */
    @SuppressWarnings("unchecked")
    public static PiStateDescriptor readFrom(File file, TimeZone defaultTimeZone) throws IOException {
        PiStateDescriptorReader reader = new PiStateDescriptorReader(file, defaultTimeZone);
        try {
            List<StateLocation> locations = reader.getStateLocations();
            return new PiStateDescriptor(reader.getStateId(), reader.getStateTime().getTime(), locations.toArray(new StateLocation[locations.size()]));
        } finally {
            reader.close();
        }
    }

    /**
     * The time is written in timeZone, which must be a zone without daylight saving time.
     */
    public void writeTo(File file, TimeZone timeZone) throws IOException {
        PiStateDescriptorWriter writer = new PiStateDescriptorWriter(file);
        try {
            writer.writeId(id);
            writer.writeDateTime(time, timeZone);
            for (StateLocation location : locations) writer.writeStateLocation(location);
        } finally {
            writer.close();
        }
    }

    public String getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public int getLocationCount() {
        return locations.length;
    }

    public StateLocation getLocation(int index) {
        return locations[index];
    }

    public static final class Builder {
        private String id = null;
        private long time = Long.MIN_VALUE;
        private final List<StateLocation> locations = new ArrayList<>();

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setTime(long time) {
            this.time = time;
            return this;
        }

        public Builder addLocation(StateLocation location) {
            locations.add(location);
            return this;
        }

        /**
         * An id and a time are required.
         */
        public PiStateDescriptor build() {
            if (id == null) throw new IllegalStateException("State id missing");
            if (time == Long.MIN_VALUE) throw new IllegalStateException("State time missing");
            return new PiStateDescriptor(id, time, locations.toArray(new StateLocation[locations.size()]));
        }
    }
}
