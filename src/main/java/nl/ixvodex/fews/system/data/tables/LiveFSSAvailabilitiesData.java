/*
 * Holds one row of the LiveFSSAvailabilities table as read by LiveFSSAvailabilitiesTable: the
 * mcId, the fssId, whether the entry counts as alive, and its queue length.
 */
package nl.ixvodex.fews.system.data.tables;

public class LiveFSSAvailabilitiesData {

    private final String fssId;
    private final String mcId;
    private boolean alive;
    private int queueLength = 0;
    /**
     * Only fssId is checked: a null or empty fssId throws IllegalArgumentException, while mcId may
     * be null.
     */
    public LiveFSSAvailabilitiesData(String mcId, String fssId, boolean alive, int queueLength) {
        if (fssId == null || fssId.length() == 0)
            throw new IllegalArgumentException("Value for argument fssId is illegal.");
        this.fssId = fssId;
        this.alive = alive;
        this.queueLength = queueLength;
        this.mcId = mcId;
    }

    @Override
    public String toString() {
        // Prints the class name followed by mcId, fssId, alive and queueLength, one per line.
        StringBuffer sb = new StringBuffer();
        sb.append("LiveFSSAvailabilitiesData:\n");
        sb.append(mcId + '\n');
        sb.append(fssId + '\n');
        sb.append(alive + "\n");
        sb.append(queueLength + "\n");
        return sb.toString();
    }

    public String getFssId() {
        return fssId;
    }

    public boolean isAlive() {
        return alive;
    }

    public int getQueueLength() {
        return queueLength;
    }

    public String getMcId() {
        return mcId;
    }
}
