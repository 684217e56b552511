package com.talvodex.api.commons.client.config;

/**
 * client config
 * 
 *
 */
public class ClientConfig {
}
