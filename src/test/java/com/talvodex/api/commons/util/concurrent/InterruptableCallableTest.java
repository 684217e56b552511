/*
 * Checks that InterruptableCallable skips reallyCall and returns null once more than maxWaitTime
 * ms have passed since it was created, and otherwise runs it.
 */
package com.talvodex.api.commons.util.concurrent;

import static org.junit.Assert.*;

import org.junit.Test;

public class InterruptableCallableTest {

	static class Task extends InterruptableCallable<String> {
		boolean ran;

		Task(long maxWaitTime) {
			super(maxWaitTime);
		}

		@Override
		public String reallyCall() {
			ran = true;
			return "done";
		}
	}

	@Test
	public void givesUpAfterMaxWaitTime() throws Exception {
		Task late = new Task(50);
		Thread.sleep(80);
		assertNull(late.call());
		assertFalse(late.ran);
		Task onTime = new Task(60000);
		assertEquals("done", onTime.call());
		assertTrue(onTime.ran);
	}
}
