/*
 * Process-wide holder for the NetworkSensor that client creation depends on; setSensor must be
 * called before createClient, which otherwise throws NetworkException.
 */
package com.melnolin.framework.net;

public class NetworkManager {

	private static NetworkManager instance = null;

	private NetworkSensor sensor;

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized NetworkManager getInstance() {
		if (instance == null) {
			instance = new NetworkManager();
		}
		return instance;
	}

	private NetworkManager() {
		sensor = null;
	}

	public NetworkSensor getSensor() {
		return sensor;
	}

	public void setSensor(NetworkSensor networkSensor) {
		sensor = networkSensor;
	}

	public static HttpClient createClient(String where) {
		if (where == null || (where.length() == 0)) {
			throw new IllegalArgumentException("no specify schema");
		}

		NetworkManager netMan = NetworkManager.getInstance();
		if (netMan.getSensor() == null) {
			throw new NetworkException("context lack of network sensor");
		}

		HttpClient client = null;
		// Only "http", in any letter case, is accepted; anything else, such as "https", throws
		// UnknownSchemaException.
		if (where.equalsIgnoreCase("http")) {
			client = new HttpClientImpl(instance);
		}
		else throw new UnknownSchemaException("unknown schema: "+where);
		return client;
	}
}
