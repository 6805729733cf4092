/*
 * Checks that ChkUtil.getID gives 21 digits whose first 17 are a yyyyMMddHHmmssSSS time read
 * between two clock readings.
 */
package mirevel.chk;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChkUtilTest {

    @Test
    public void idIsTheTimeToTheMillisecondThenFourDigits() {
        String before = ChkUtil.getTimeStr("yyyyMMddHHmmssSSS");
        String id = ChkUtil.getID();
        String after = ChkUtil.getTimeStr("yyyyMMddHHmmssSSS");
        assertTrue(id, id.matches("\\d{21}"));
        String time = id.substring(0, 17);
        // The fixed-width digits run from year to millisecond, so string order is time order.
        assertTrue(before + " <= " + time + " <= " + after, before.compareTo(time) <= 0 && time.compareTo(after) <= 0);
    }
}
