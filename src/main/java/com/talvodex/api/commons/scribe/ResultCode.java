/*
 * The answer to scribe's Log call; the ordinal is the value on the wire.
 */
package com.talvodex.api.commons.scribe;

public enum ResultCode {
  OK, TRY_LATER
}
