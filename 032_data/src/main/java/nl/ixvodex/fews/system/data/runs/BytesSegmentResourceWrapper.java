/*
 * Forwards every BytesSegmentResource call unchanged to a wrapped resource that setResource can
 * replace at any time, so holders of the wrapper keep one reference while the backing resource
 * changes. Each read, compare, write and load call goes to whichever resource is current at the
 * moment of the call. The only added behaviour is in getMemorySize, which adds the wrapper's own
 * shallow size, taken from clasz, to the size reported by the wrapped resource.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.IOException;

import nl.ixvodex.util.BytesSegment;
import nl.ixvodex.util.BytesSegmentResource;
import nl.ixvodex.util.BytesSegmentsOutput;
import nl.ixvodex.util.Clasz;

public class BytesSegmentResourceWrapper implements BytesSegmentResource {
    public static final Clasz<BytesSegmentResourceWrapper> clasz = Clasz.get(BytesSegmentResourceWrapper.class);

    /**
     * Not final because setResource swaps it; every forwarded call reads the field anew.
     */
    private BytesSegmentResource resource;

    public BytesSegmentResourceWrapper(BytesSegmentResource resource) {
        this.resource = resource;
    }

    public void setResource(BytesSegmentResource resource) {
        this.resource = resource;
    }

    public BytesSegmentResource getResource() {
        return resource;
    }

    @Override
    public BytesSegment getSegment(int index, int size) throws IOException {
        return resource.getSegment(index, size);
    }

    @Override
    public BytesSegment getSegmentNonBlocking(int index, int size) {
        return resource.getSegmentNonBlocking(index, size);
    }

    @Override
    public boolean isLoadRequired(int index, int size) {
        return resource.isLoadRequired(index, size);
    }

    @Override
    public long getDiskspace(int index, int size) {
        return resource.getDiskspace(index, size);
    }

    @Override
    public boolean contentEquals(int index1, int size1, BytesSegmentResource resource2, int index2, int size2) throws IOException {
        // The wrapped resource stays the first side of the comparison, and resource2 is passed on
        // as given even when it is itself a wrapper.
        return resource.contentEquals(index1, size1, resource2, index2, size2);
    }

    @Override
    public CompareStorage compareStorage(int index1, int size1, BytesSegmentResource resource2, int index2, int size2) throws IOException {
        return resource.compareStorage(index1, size1, resource2, index2, size2);
    }

    @Override
    public boolean writeSegment(int index, int size, BytesSegmentsOutput out) throws IOException {
        return resource.writeSegment(index, size, out);
    }

    @Override
    public void loadInBackground(int index, int size, int priority) throws IOException {
        resource.loadInBackground(index, size, priority);
    }

    @Override
    public boolean isInlined() {
        return resource.isInlined();
    }

    @Override
    public long getMemorySize() {
        return clasz.getShallowMemorySize() + resource.getMemorySize();
    }
}
