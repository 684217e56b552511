package com.talvodex.api.commons.util.id;

public class UuidConst {

	/**
	 * The business a spec id is made for; its value fills the 2 bizFlag bits of a spec id.
	 */
	public enum BizFlag {
		activity(1);

		private final int value;

		private BizFlag(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
