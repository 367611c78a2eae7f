package sk.minotra.sjt.util;

/**
 * Helpers for the pools kept in int arrays, where -9999999 marks a free slot.
 */
public class ArrayInt {
	public static final int FREE = -9999999;

	public static void resetArray(int[] array) {
		for (int i = 0; i < array.length; ++i)
			array[i] = FREE;
	}

	/**
	 * Frees every slot holding value and returns how many were freed.
	 */
	public static int removeValue(int[] array, int value) {
		int count = 0;
		for (int i = 0; i < array.length; ++i) {
			if (array[i] != value) continue;
			array[i] = FREE;
			++count;
		}
		return count;
	}

	/**
	 * Counts the slots that are not free.
	 */
	public static int getNonNullValuesCount(int[] array) {
		int count = 0;
		for (int i = 0; i < array.length; ++i)
			if (array[i] != FREE) ++count;
		return count;
	}
}
