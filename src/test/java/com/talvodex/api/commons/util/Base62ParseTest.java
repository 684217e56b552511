/*
 * Checks that Base62Parse.encode and decode round-trip ids up to a large long, that a value with
 * short segments encodes to the padded form given, and that getMid joins a prefix, the current
 * date and a sequence into the string shown.
 */
package com.talvodex.api.commons.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Base62ParseTest {

	@Test
	public void roundTripAndMids() {
		String code = Base62Parse.encode(21110080252411L);
		assertEquals("8Raw13F9", code);
		assertEquals(21110080252411L, Base62Parse.decode(code));
		assertEquals(3465706535385433L, Base62Parse.decode(Base62Parse.encode(3465706535385433L)));
		assertEquals(5123456789012345678L, Base62Parse.decode(Base62Parse.encode(5123456789012345678L)));
		assertEquals("211" + Base62Parse.getCurrDate() + "257411", Base62Parse.getMid(211, 252411));
	}

	@Test
	public void shortSegmentsArePaddedAndSequenceWraps() {
		assertEquals("l4c920007", Base62Parse.encode(2110000000000007L));
		assertEquals(2110000000000007L, Base62Parse.decode("l4c920007"));
		assertEquals("1" + Base62Parse.getCurrDate() + "5000", Base62Parse.getMid(1, 1000000000));
	}

	@Test
	public void midStartingWithOneDropsTheZeroAtEight() {
		String code = Base62Parse.encode(123456700000001L);
		// By default, decoding this id, which starts with 1, gives back a value with one zero
		// dropped (12345670000001 instead of 123456700000001); with both flags false the exact id
		// returns.
		assertEquals(12345670000001L, Base62Parse.decode(code));
		assertEquals(123456700000001L, Base62Parse.decode(code, false, false));
	}
}
