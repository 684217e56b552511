/*
 * Callback that receives a hostname together with its changed set of address strings.
 */
package com.talvodex.api.client.balancer;

import java.util.Set;

public interface HostAddressListener {

	void onHostAddressChanged(String hostname, Set<String> addressSet);

}
