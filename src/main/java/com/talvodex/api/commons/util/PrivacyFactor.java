/*
 * Declares an empty class with no fields or methods.
 */
package com.talvodex.api.commons.util;

public class PrivacyFactor {
}
