/*
 * Calls static helpers directly, with no activity launched: PinYin conversion, Config's random
 * numbers and main output, DeviceStateAnalysis's shared per-MAC list, and CreateControlDevice's
 * command strings. Each command string passes through frame, which checks its 160-character layout
 * and checksum and returns it, so the other tests only compare the payload bytes that follow the
 * "aa" and code characters.
 */
package com.callatix.fishtank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.callatix.smasterFitment.data.CreateControlDevice;
import com.callatix.smasterFitment.data.DeviceState;
import com.callatix.smasterFitment.data.DeviceStateAnalysis;
import com.callatix.smasterFitment.data.TimerInfoCache;
import com.callatix.smasterFitment.utl.BaseVolume;
import com.callatix.smasterFitment.utl.PinYin;
import com.veldara.iot.util.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The public calls that stand alone (Robolectric for android.text.format.Time). */
@RunWith(RobolectricTestRunner.class)
public class StandaloneTest {

    @Test
    public void pinYinCapitalisesTheFirstLetterOnlyAndKeepsOtherText() {
        // Only the first letter is capitalised; text that is not Han is kept as is, and an empty
        // string stays empty.
        assertEquals("Zhangsan", PinYin.getPinYin("张三"));
        assertEquals("Ledeng 1", PinYin.getPinYin("Le灯 1"));
        assertEquals("", PinYin.getPinYin(""));
    }

    @Test
    public void configNumbersInRangeAndMainPrintsBoth() {
        // A thousand draws, each checked: rn not negative, seq between 0 and 9999999999.
        for (int i = 0; i < 1000; i++) {
            int rn = Config.getRn();
            long seq = Config.getSeq();
            assertTrue(rn >= 0 && seq >= 0 && seq <= 9999999999L);
        }
        // System.out is swapped for a buffer and restored in finally, even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            Config.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Exactly two lines, "rn = " and "seq = " each followed by digits; \R accepts any line
        // break.
        assertTrue(buf.toString().matches("rn = \\d+\\Rseq = \\d+\\R"));
    }

    @Test
    public void dataAnalysisKeepsOneEntryPerMac() {
        DeviceStateAnalysis a = DeviceStateAnalysis.getTemperState();
        // DeviceStateAnalysis.list is static and can already hold entries, so growth is measured
        // from before.
        int before = DeviceStateAnalysis.list.size();
        a.dataAnalysis("cc1b0101", "AA0000000001");
        DeviceState first = a.DeviceSta;
        a.dataAnalysis("cc1b0001", "AA0000000001");
        // A second answer for the same MAC reuses the same DeviceSta object; a new MAC adds one
        // entry and becomes DeviceSta.
        assertSame(first, a.DeviceSta);
        a.dataAnalysis("cc1b0101", "AA0000000002");
        assertEquals(before + 2, DeviceStateAnalysis.list.size());
        assertEquals("AA0000000002", a.DeviceSta.getMac());
    }

    @Test
    public void buildersMakeTheFrameLayouts() {
        // 255, 10, 0 become "ff0a00" right after "aa01".
        assertTrue(frame(CreateControlDevice.ControlLightColor(255, 10, 0), "01").startsWith("aa01ff0a00"));
        assertTrue(frame(CreateControlDevice.ControlLightWorkMode("03"), "07").startsWith("aa0703"));
        assertTrue(frame(CreateControlDevice.ControlLightDefaultMode("02"), "09").startsWith("aa0902"));
        // timer: id, flag, hour, min, w, b, n (as TimerActivity passes them)
        String timer = CreateControlDevice.ControlLightFiveTimer(2, 7, 20, 100, 50, 10, "01");
        // Arguments 2, 7, 20, 100, 50, 10, "01" become "02" "01", then 7 and 20 as "0714", then
        // 100, 50, 10 as "64320a".
        assertTrue(frame(timer, "04").startsWith("aa04" + "0201" + "0714" + "64320a"));
        // auto table: 24 x (w, b, n), the edited hour's channel changed
        List<TimerInfoCache> day = new ArrayList<TimerInfoCache>();
        for (int h = 0; h < 24; h++) {
            day.add(new TimerInfoCache(h, h, 1, 2, h, 0, h, 0));
        }
        String auto = frame(CreateControlDevice.ControlLightAutoTimer(day, 5, 2, 200), "08");
        // Each hour takes 6 hex characters after the 4-character "aa08" header, so 28 to 46 spans
        // hours 4, 5 and 6; hour 5's middle byte is now 200 ("c8").
        assertEquals("040102" + "05c802" + "060102", auto.substring(4 + 4 * 6, 4 + 7 * 6));
        // Hour 23 ("17") ends at 146, and zeros fill up to the checksum at 156.
        assertEquals("170102" + "00000000", auto.substring(4 + 23 * 6, 156));
        // clock: second, minute, hour, day, month, weekday, year-2000. The host's part: a phone's
        // clock tells today's date, Robolectric's starts in 1970.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Calendar now = Calendar.getInstance();
        String clock = frame(CreateControlDevice.ControlLightUpdateTime(), "02");
        // Characters 10 to 18 hold day, month (Calendar's is 0-based, hence +1), weekday (Sunday
        // as 0) and year-2000, two hex characters each; second, minute and hour before them are
        // not compared.
        assertEquals(String.format("%02x%02x%02x%02x", now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_WEEK) - 1, now.get(Calendar.YEAR) - 2000), clock.substring(10, 18));
        // the fixed frames follow the same layout
        assertTrue(frame(BaseVolume.ControlDeviceOpen, "0a").startsWith("aa0a01"));
        assertTrue(frame(BaseVolume.ControlDeviceClose, "0a").startsWith("aa0a00"));
        // The query frames are checked only by frame's layout and checksum rules.
        frame(BaseVolume.QueryDeviceState, "0b");
        frame(BaseVolume.QueryNowTime, "03");
        frame(BaseVolume.QueryFiveTimer, "05");
        frame(BaseVolume.QueryAutoTimer, "0c");
    }

    /** 160 hex characters: aa, code, zero-padded payload, sum of the bytes after aa mod 256, bb. */
    private static String frame(String f, String code) {
        // The checksum sums the bytes at characters 2 to 155 (code and payload); code 01 with
        // payload ff 0a 00 and zeros gives 1+255+10 = 266, and 266 mod 256 = 10, "0a".
        assertEquals(160, f.length());
        assertTrue(f.startsWith("aa" + code) && f.endsWith("bb"));
        int sum = 0;
        for (int i = 2; i < 156; i += 2) {
            sum += Integer.parseInt(f.substring(i, i + 2), 16);
        }
        assertEquals(sum % 256, Integer.parseInt(f.substring(156, 158), 16));
        return f;
    }
}
