package com.syverio.client.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syverio.client.data.utils.NetworkDelay;
import com.syverio.client.data.utils.SHA1Util;

import org.junit.Test;

public class DataRulesTest {

    @Test
    public void timmerAddsTheRunningTimeAndLeavesOutThePausedTime() throws Exception {
        XGTimmer timmer = new XGTimmer();
        timmer.begin();
        Thread.sleep(50);
        timmer.pause();
        Thread.sleep(1000);
        timmer.resume();
        Thread.sleep(50);
        long total = timmer.end();
        assertTrue(String.valueOf(total), total >= 100 && total < 1000);
        assertEquals(0, timmer.end());
    }

    @Test
    public void lostPackageIsReadFromItsPercentage() {
        NetworkDelay delay = new NetworkDelay("127.0.0.1");
        delay.setLostPackage("25%");
        assertEquals(25f, delay.getLostPackage(), 0f);
        assertTrue(delay.getIsPassed());
        delay.setLostPackage("100%");
        assertEquals(100f, delay.getLostPackage(), 0f);
        assertFalse(delay.getIsPassed());
    }

    @Test
    public void signIsTheHmacSha1InLowerCaseHex() throws Exception {
        // RFC 2202, test case 2
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79",
                SHA1Util.HmacSHA1Encrypt("what do ya want for nothing?".getBytes("UTF-8"), "Jefe"));
    }
}
