/*
 * Serves a fixed host-to-address table. setConfigs turns each comma-separated value into a set of
 * strings and swaps in the whole map at once, and initConfig looks a host up. Listener
 * registration does nothing, so the addresses never change after setup.
 */
package com.talvodex.api.commons.mcq;

import com.talvodex.api.commons.config.ConfigListener;
import com.talvodex.api.commons.config.ConfigManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class McqDefaultConfigManager implements ConfigManager<Set<String>> {
    
    private Map<String, Set<String>> configs = null;

    public void registerListener(String hostname, ConfigListener<Set<String>> listener) {
        
    }

    public void destroyListener(String hostname, ConfigListener<Set<String>> listener) {
        
    }

    /**
     * Returns null for a host that is not configured, and throws NullPointerException if
     * setConfigs was never called.
     */
    public Set<String> initConfig(String hostname) {
        return configs.get(hostname);
    }

    public void setConfigs(Map<String, String> configs) {
        Map<String, Set<String>> temp = new HashMap<String, Set<String>>();
        for (String key : configs.keySet()) {
            String value = configs.get(key);
            // Entries are not trimmed: "a,b,a" gives {a, b}, but "a, b" gives "a" and " b".
            String[] ips = value.split(",");
            Set<String> ipsSet = new HashSet<String>(ips.length);
            for(String ip:ips){
                ipsSet.add(ip);
            }
            temp.put(key, ipsSet);
        }
        this.configs = temp;
    }

    public Map<String, Set<String>> getConfigs() {
        return configs;
    }
    
}
