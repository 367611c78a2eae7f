package sk.minotra.sjt.util;

import java.util.Random;

public class RandomNum {
	private static Random random = new Random();

	/**
	 * Uniform in 0..n-1.
	 */
	public static int getRandomUInt(int n) {
		return random.nextInt(n);
	}

	/**
	 * Uniform in 0..n-1, for byte-sized values such as colours.
	 */
	public static int getRandomByte(int n) {
		return random.nextInt(n);
	}
}
