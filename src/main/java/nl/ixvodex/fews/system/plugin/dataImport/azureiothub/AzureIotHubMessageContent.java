/*
 * Holds one received message body together with the IoT Hub offset and partition it came from.
 * toString puts these two on a header line and the body on the lines below.
 */
package nl.ixvodex.fews.system.plugin.dataImport.azureiothub;

public class AzureIotHubMessageContent {
	String message;
	long offset;
	long partition;

	public AzureIotHubMessageContent(String message, long offset, long partition) {
		this.message = message;
		this.offset = offset;
		this.partition = partition;
	}

	public String getMessage() {
		return message;
	}

	public long getOffset() {
		return offset;
	}

	public long getPartition() {
		return partition;
	}

	@Override
	public String toString() {
		return String.format("Message with offset %d in partition %d:%n%s", offset, partition, message);
	}
}
