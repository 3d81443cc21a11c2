package nl.ixvodex.webservice.fewspiservicerest.serializers;

/**
 * An attribute of an archived data set with its value (name = value), as a request filters data sets
 * by it and as a product is stored with it.
 */
public class ArchiveAttribute {

	private final String name;
	private final String value;

	public ArchiveAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
