/*
 * Checks how Config.getBluetoothName picks a name out of raw advertisement bytes, built here from
 * length, type and data structures that concat joins into one payload.
 */
package com.syrerix.home.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device name read from a Bluetooth advertisement when the device reports none.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void bluetoothNameComesFromTheAdvertisement() {
        byte[] flags = {2, 0x01, 0x06};
        byte[] shortName = {5, 0x08, 'L', 'a', 'm', 'p'};
        // Length 9 covers the type byte plus the 8 characters of "Lamp-T1C"; the name of type 0x09
        // wins over the shorter one, even with 4 zero bytes after it.
        byte[] fullName = {9, 0x09, 'L', 'a', 'm', 'p', '-', 'T', '1', 'C'};
        assertEquals("Lamp-T1C", Config.getBluetoothName(concat(flags, shortName, fullName, new byte[4])));
        assertEquals("Lamp", Config.getBluetoothName(concat(flags, shortName)));
        // A structure running past the end is not read.
        assertNull(Config.getBluetoothName(concat(flags, new byte[]{9, 0x09, 'L', 'a'})));
    }

    private static byte[] concat(byte[]... parts) {
        // Sums the part lengths first, then copies each part in order: flags (3) and shortName (6)
        // give 9 bytes.
        int n = 0;
        for (byte[] p : parts) n += p.length;
        byte[] out = new byte[n];
        int i = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, i, p.length);
            i += p.length;
        }
        return out;
    }
}
