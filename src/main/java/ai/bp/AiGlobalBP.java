/*
 * Shared int constants for debug levels and power-of-two lengths.
 */
package ai.bp;

import java.util.stream.IntStream;

public interface AiGlobalBP {
	/**
	 * Debug levels 0 (off) to 5 (most output).
	 */
	int[] _DEBUG_LEVELS = { 0, 1, 2, 3, 4, 5 };

	/**
	 * 1, 2, 4, ... 2^30: the lengths a power-of-two transform takes.
	 */
	int[] POWER_2_SEQUENCE = IntStream.range(0, 31).map(i -> 1 << i).toArray();
}
