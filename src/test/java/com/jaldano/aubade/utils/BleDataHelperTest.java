package com.jaldano.aubade.utils;

import static com.jaldano.aubade.utils.BleDataHelper.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class BleDataHelperTest {
    private static String head(byte[] frame, int n) {
        assertEquals(20, frame.length);
        return bytesToHex(frame).substring(0, 2 * n);
    }

    /** App frames: 88 BB len cmd data…, then the 8-bit sum of the bytes before it. */
    @Test
    public void appFramesEndInTheirChecksum() {
        assertEquals("88BB05034B", head(toGetData(), 5));
        assertEquals("88BB0B01010314000F0278", head(toStartTrain(true, 3, 20, 0, 15, 2), 11));
        assertEquals("88BB0B0100", head(toStartTrain(false, 3, 20, 0, 15, 2), 5));
        assertEquals("88BB06080F60", head(toTrainEfforts(15), 6));
        assertEquals("88BB0706051E73", head(toTrainTime(5, 30), 7));
    }

    /** Device answers are matched whole, checksum included: a corrupt one matches nothing. */
    @Test
    public void deviceAnswersNeedTheirChecksum() {
        assertTrue(isNoWork(hexToBytes("88AA0604013D")));
        assertFalse(isNoWork(hexToBytes("88AA0604013E")));
        assertFalse(isNoWork(hexToBytes("88AA0604013D00")));
    }

    /** Each frame type is told by its head and parsed from its data bytes. */
    @Test
    public void framesAreParsedByType() {
        byte[] status = hexToBytes("88AA06040642");
        assertTrue(isStatuCMD(status));
        assertFalse(isWorkCMD(status) || isExecCMD(status));
        assertArrayEquals(new boolean[] {false, true, true}, parserStatus(status));
        assertArrayEquals(new boolean[] {true, false, false}, parserStatus(hexToBytes("88AA0604013D")));

        byte[] exec = hexToBytes("88AA0605013E");
        assertTrue(isExecCMD(exec) && parserExecResult(exec));
        assertFalse(parserExecResult(hexToBytes("88AA0605003D")));

        byte[] work = hexToBytes("88AA0B0201031E0A0F027C");
        assertTrue(isWorkCMD(work) && parserWorkStatus(work));
        assertFalse(isStatuCMD(work));
        assertArrayEquals(new int[] {3, 30, 10, 15, 2}, parserWorkData(work));
        assertFalse(parserWorkStatus(hexToBytes("88AA0B0200031E0A0F027B")));
        assertEquals(1, parserWorkData(hexToBytes("88AA0B0201031E0A0F0D87"))[4]);
    }
}
