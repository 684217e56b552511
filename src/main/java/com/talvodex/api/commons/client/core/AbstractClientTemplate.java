package com.talvodex.api.commons.client.core;

/**
 * base template, do common things
 * 
 *
 */
public abstract class AbstractClientTemplate implements ClientTemplate {
	
}
