package com.talvodex.api.commons.client.core;

/**
 * client template
 *
 */
public interface ClientTemplate {

}
