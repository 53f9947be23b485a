/*
 * Checks that the length list from JMAirKissEncoder decodes back to the SSID and password it was
 * built from. decode finds three kinds of field in the list: the magic field (total length and
 * SSID CRC), the prefix field (password length and its CRC) and sequence blocks. It verifies each
 * CRC with the local crc8, fills the data buffer from the blocks and splits it into password and
 * SSID.
 */
package com.example.airkissdemo_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

public class JMAirKissEncoderTest {

    @Test
    public void lengthsDecodeBackToSsidAndPassword() {
        // Check value of CRC-8/MAXIM, so the decoder's CRC checks test the right CRC.
        assertEquals(0xA1, crc8("123456789".getBytes(StandardCharsets.UTF_8)));
        // Non-ASCII SSID and a 9-byte password: the last block is short.
        List<Integer> lengths = new JMAirKissEncoder().CreateAirKissEncorderWithSSID("客厅Wi-Fi", "pass-word");
        String[] got = decode(lengths);
        assertEquals("客厅Wi-Fi", got[0]);
        assertEquals("pass-word", got[1]);
    }

    /** Reads the magic, prefix and sequence fields and returns {ssid, password}. */
    private static String[] decode(List<Integer> v) {
        int total = -1, ssidCrc = -1, pwdLen = -1;
        byte[] data = null;
        boolean[] blocks = null;
        for (int i = 0; i + 3 < v.size(); i++) {
            int a = v.get(i), b = v.get(i + 1), c = v.get(i + 2), d = v.get(i + 3);
            // Magic field: four values with high nibbles 0, 1, 2 and 3. Their low nibbles carry
            // the two nibbles of the total length, then the two nibbles of the SSID CRC.
            if (a >> 4 == 0 && b >> 4 == 1 && c >> 4 == 2 && d >> 4 == 3) {
                total = (a & 0xF) << 4 | (b & 0xF);
                ssidCrc = (c & 0xF) << 4 | (d & 0xF);
                data = new byte[total];
                // One flag per 4-byte block, rounded up: here a total of 9 + 1 + 11 = 21 bytes
                // gives 6 blocks.
                blocks = new boolean[(total + 3) / 4];
            } else if (a >> 4 == 4 && b >> 4 == 5 && c >> 4 == 6 && d >> 4 == 7) {
                pwdLen = (a & 0xF) << 4 | (b & 0xF);
                assertEquals((c & 0xF) << 4 | (d & 0xF), crc8(new byte[] { (byte) pwdLen }));
            } else if (data != null && a >> 7 == 1 && b >> 7 == 1) {
                // Sequence header: a carries 7 CRC bits and b the block index. n is what remains
                // of the buffer, capped at 4, so block 5 of 21 bytes gives n = 1.
                int k = b & 0x7F, n = Math.min(4, total - k * 4);
                byte[] block = new byte[n + 1];
                block[0] = (byte) k;
                for (int j = 0; j < n; j++) {
                    // Data values must have bit 8 set, and their low byte is the data byte.
                    assertEquals(1, v.get(i + 2 + j) >> 8);
                    block[j + 1] = (byte) (int) v.get(i + 2 + j);
                }
                // The CRC covers the index byte and the data bytes, but only its low 7 bits fit in
                // the header.
                assertEquals(a & 0x7F, crc8(block) & 0x7F);
                System.arraycopy(block, 1, data, k * 4, n);
                blocks[k] = true;
            }
        }
        assertNotNull(data);
        for (boolean b : blocks) assertEquals(true, b);
        // The buffer holds the password, one byte, then the SSID: 21 - 9 - 1 = 11 SSID bytes.
        byte[] ssid = new byte[total - pwdLen - 1];
        System.arraycopy(data, pwdLen + 1, ssid, 0, ssid.length);
        assertEquals(ssidCrc, crc8(ssid));
        return new String[] { new String(ssid, StandardCharsets.UTF_8),
                new String(data, 0, pwdLen, StandardCharsets.UTF_8) };
    }

    /**
     * Reflected CRC-8 with start value 0. Each byte is XORed into the register, then shifted right
     * 8 times, XORing 0x8C whenever the bit shifted out was 1.
     */
    private static int crc8(byte[] bytes) {
        int crc = 0;
        for (byte b : bytes) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) crc = (crc & 1) != 0 ? (crc >> 1) ^ 0x8C : crc >> 1;
        }
        return crc;
    }
}
