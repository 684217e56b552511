/*
 * Marker type for listeners of string config values; it adds no methods.
 */
package com.talvodex.platform.commons.configservice;

import com.talvodex.platform.commons.events.ValueChangeListener;

public interface ConfigDataListener extends ValueChangeListener<String> {
}
