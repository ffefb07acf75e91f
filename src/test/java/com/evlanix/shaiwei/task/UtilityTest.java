/*
 * Checks Utility.validPhoneNumberString on one valid number and on rejects of each kind: ten or
 * twelve digits, a letter, a leading plus, spaces, and the empty string.
 */
package com.evlanix.shaiwei.task;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A phone number is 11 digits and nothing else. */
public class UtilityTest {
    @Test
    public void aPhoneNumberIsElevenDigits() {
        assertTrue(Utility.validPhoneNumberString("13912345678"));
        for (String wrong : new String[] {"1391234567", "139123456789", "1391234567a", "+8613912345", "139 1234 567", ""}) {
            assertFalse(wrong, Utility.validPhoneNumberString(wrong));
        }
    }
}
