package nl.ixvodex.util.geodatum;

import java.io.DataOutput;
import java.io.IOException;
import java.util.function.Supplier;

/**
 * A point factory whose points depend on parameters besides the datum; GeoDatum.marshall writes
 * them after the datum name.
 */
public interface ParameterizedGeoPointFactory extends Supplier<EditableGeoPoint> {

    void marshall(DataOutput dataOutput) throws IOException;
}
