package com.talvodex.api.commons.client.core;

/**
 * get ClientTemplate from config info
 * 
 *
 */
public abstract class AbstractClientFactory implements ClientFactory {

}
