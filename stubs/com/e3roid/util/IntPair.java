// Stand-in for the e3roid engine's pair of ints.
package com.e3roid.util;

public class IntPair {
	private final int int1;
	private final int int2;

	public IntPair(int int1, int int2) {
		this.int1 = int1;
		this.int2 = int2;
	}

	public int getInt1() {
		return int1;
	}

	public int getInt2() {
		return int2;
	}
}
