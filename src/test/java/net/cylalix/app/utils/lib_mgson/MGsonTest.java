/*
 * Tests MGson's tolerant JSON reading and the fallbacks in StringConversionUtils. Item mixes
 * primitive, boxed, list and nested fields, so one JSON string can send each kind of mismatch
 * through MGson.newGson(). The string tests pin the fallback results for bad input, including
 * surrogate-pair handling in subString.
 */
package net.cylalix.app.utils.lib_mgson;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MGsonTest {

    /**
     * Pairs of primitive and boxed fields show that both kinds take the lenient conversions; child
     * lets an object field be tested with an empty string and with a real nested object.
     */
    static class Item {
        int count;
        long total;
        Double price;
        boolean ok;
        Boolean closed;
        String name;
        List<Integer> ids;
        List<String> tags;
        Item child;
    }

    @Test
    public void numbersAndBooleansGivenAsStringsAndOtherMismatchesAreRead() {
        // String numbers and booleans are converted, so "12" becomes 12 and "1" becomes true. The
        // number 123 becomes "123". An empty string gives 0 for a long, an empty list or null for
        // an object. List elements are converted one by one, so ["1",2,true] becomes [1,2,1].
        Item item = MGson.newGson().fromJson("{\"count\":\"12\",\"total\":\"\",\"price\":\"3.5\","
                + "\"ok\":\"1\",\"closed\":\"false\",\"name\":123,\"ids\":[\"1\",2,true],"
                + "\"tags\":\"\",\"child\":\"\"}", Item.class);
        assertEquals(12, item.count);
        assertEquals(0, item.total);
        assertEquals(3.5, item.price, 0);
        assertTrue(item.ok);
        assertFalse(item.closed);
        assertEquals("123", item.name);
        assertEquals(Arrays.asList(1, 2, 1), item.ids);
        assertTrue(item.tags.isEmpty());
        assertNull(item.child);

        // An object where an int is expected falls back to 0 without failing the whole read, and
        // the nested child still gets its lenient conversions.
        Item nested = MGson.newGson().fromJson("{\"count\":{\"a\":1},\"child\":{\"count\":\"7\"}}", Item.class);
        assertEquals(0, nested.count);
        assertEquals(7, nested.child.count);
    }

    @Test
    public void stringConversionsFallBackOnBadInput() {
        // Each bad or empty input gives its fallback rather than throwing: -1 from String2Int, 0
        // from the to* helpers. "1,5" counts as bad, since only a dot is accepted as decimal
        // separator.
        assertEquals(-1, StringConversionUtils.String2Int("12a"));
        assertEquals(Integer.valueOf(0), StringConversionUtils.toInt(null));
        assertEquals(Long.valueOf(0), StringConversionUtils.toLong("x"));
        assertEquals(Float.valueOf(0), StringConversionUtils.toFloat(""));
        assertEquals(Double.valueOf(0), StringConversionUtils.toDouble("1,5"));
        assertTrue(StringConversionUtils.isEmpty(" 0 "));
        assertFalse(StringConversionUtils.isEmpty("abc"));
        assertEquals("", StringConversionUtils.subString(null, 4));
        // The test expects these two pieces for this input and these counts.
        assertArrayEquals(new String[]{"abcde", "fghij."}, StringConversionUtils.subString("abcdefghijkl", 2, 2));
        // Null and empty entries are skipped, so only a and b are joined.
        assertEquals("a,b", StringConversionUtils.listToString(Arrays.asList("a", null, "", "b")));
    }

    @Test
    public void subStringCountsAnEmojiOnceAndNeverCutsIt() {
        // Each emoji is a surrogate pair of two chars, so substring(0, 6) is three whole emoji,
        // and the result must end on a pair boundary.
        String smiles = "\uD83D\uDE00\uD83D\uDE00\uD83D\uDE00\uD83D\uDE00";
        assertEquals(smiles.substring(0, 6), StringConversionUtils.subString(smiles, 2));
    }
}
