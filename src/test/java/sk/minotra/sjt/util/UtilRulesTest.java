/*
 * Checks two utility rules against hand-computed values. ArrayInt.removeValue sets every slot
 * equal to the value to FREE and returns how many it changed. Rectangle intersection and
 * containment treat x + width and y + height as outside the rectangle.
 */
package sk.minotra.sjt.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The pools' slot freeing and the rectangle rules the taps and dialogs rest on. */
public class UtilRulesTest {
    /**
     * FREE marks an empty slot, and getNonNullValuesCount counts only the slots not equal to it.
     */
    private static final int F = ArrayInt.FREE;

    @Test
    public void removeValueFreesEverySlotHoldingItAndCountsThem() {
        int[] life = {0, 3, 0, F, 0, 2};
        assertEquals(3, ArrayInt.removeValue(life, 0));
        assertArrayEquals(new int[] {F, 3, F, F, F, 2}, life);
        assertEquals(2, ArrayInt.getNonNullValuesCount(life));
        // A second removal finds no match and changes nothing.
        assertEquals(0, ArrayInt.removeValue(life, 0));
        assertArrayEquals(new int[] {F, 3, F, F, F, 2}, life);
    }

    @Test
    public void intersectionNeedsOverlapAndContainsExcludesRightAndBottomEdges() {
        Rectangle r = new Rectangle(10, 20, 30, 40); // x 10..39, y 20..59
        // x 10..39 meets 30..49 at 30..39, width 10, and y 20..59 meets 50..69 at 50..59, height
        // 10; the order of the two rectangles does not matter.
        assertRect(30, 50, 10, 10, r.getIntersectsRectangle(new Rectangle(30, 50, 20, 20)));
        assertRect(30, 50, 10, 10, new Rectangle(30, 50, 20, 20).getIntersectsRectangle(r));
        // Rectangles that only touch at an edge (x = 40, y = 60, or at the corner 10, 20) give
        // null, not an empty rectangle.
        assertNull(r.getIntersectsRectangle(new Rectangle(40, 20, 10, 10)));
        assertNull(r.getIntersectsRectangle(new Rectangle(10, 60, 10, 10)));
        assertNull(r.getIntersectsRectangle(new Rectangle(0, 0, 10, 20)));
        assertNull(r.getIntersectsRectangle(new Rectangle(100, 100, 5, 5)));
        assertRect(15, 25, 5, 5, r.getIntersectsRectangle(new Rectangle(15, 25, 5, 5)));
        assertRect(10, 20, 30, 40, new Rectangle(0, 0, 100, 100).getIntersectsRectangle(r));

        assertTrue(r.contains(10, 20));
        assertTrue(r.contains(39, 59));
        assertFalse(r.contains(40, 30));
        assertFalse(r.contains(20, 60));
        assertFalse(r.contains(9, 30));
        assertFalse(r.contains(20, 19));
    }

    private static void assertRect(int x, int y, int w, int h, Rectangle r) {
        assertArrayEquals(new int[] {x, y, w, h}, new int[] {r.x, r.y, r.width, r.height});
    }
}
