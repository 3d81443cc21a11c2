package nl.ixvodex.fews.system;

/**
 * The kind of FEWS client a process runs as. The name is the client type as written in
 * clientConfig.xml (castor ClientTypeSimpleType), e.g. "Operator Client"; it also names the
 * application of its database connections.
 */
public enum ClientType {
	FS("Forecasting Shell", false),
	OC("Operator Client", false),
	SA("Stand alone", true),
	CF("Config Manager", true),
	WS("Web Services", false);

	private final String name;
	private final boolean standAlone;

	ClientType(String name, boolean standAlone) {
		this.name = name;
		this.standAlone = standAlone;
	}

	public String getName() {
		return name;
	}

	/**
	 * True for the clients without a central database: the stand alone client and the config
	 * manager.
	 */
	public boolean isStandAlone() {
		return standAlone;
	}

	/**
	 * The client type of the name, ignoring case; null for an unknown name.
	 */
	public static ClientType getByName(String name) {
		for (ClientType clientType : values()) {
			if (clientType.name.equalsIgnoreCase(name)) return clientType;
		}
		return null;
	}
}
