/*
 * Contract for registering a listener on a hostname's addresses, which returns a set of address
 * strings, and for asking for an immediate check of a hostname.
 */
package com.talvodex.api.client.balancer;

import java.util.Set;

public interface HostAddressWatcher {

    Set<String> register(String hostname, HostAddressListener hostAddressListener);

    void tryWatchHostAddressImmediately(String hostname);
}
