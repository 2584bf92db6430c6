/*
 * Pluggable source of network availability and of the proxy address for connections.
 */
package com.melnolin.framework.net;

import java.net.InetSocketAddress;

public interface NetworkSensor {

	boolean isAvailable();
	InetSocketAddress getProxyAddress();
}
