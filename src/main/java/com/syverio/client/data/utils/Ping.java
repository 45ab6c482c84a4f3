package com.syverio.client.data.utils;

import com.syverio.client.api.utils.XGLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Ping {

    private static final Pattern LOST_PACKAGE = Pattern.compile("([\\d.]+)% packet loss");

    // "rtt min/avg/max/mdev = 0.027/0.039/0.048/0.009 ms": the second number is the average
    private static final Pattern AVERAGE_DELAY = Pattern.compile("= [\\d.]+/([\\d.]+)/");

    /**
     * Ping the server host three times and keep the lost package rate and the average delay in ms;
     * a host that cannot be pinged loses 100%.
     */
    public static void ping(NetworkDelay networkDelay) {
        String lostPackage = "100%";
        try {
            Process process = new ProcessBuilder("ping", "-c", "3", networkDelay.getServerHost())
                    .redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher lost = LOST_PACKAGE.matcher(line);
                if (lost.find()) {
                    lostPackage = lost.group(1) + "%";
                }
                Matcher delay = AVERAGE_DELAY.matcher(line);
                if (delay.find()) {
                    networkDelay.setDelay(String.valueOf((int) Float.parseFloat(delay.group(1))));
                }
            }
            reader.close();
            process.waitFor();
        } catch (Exception e) {
            XGLog.e("failed to ping " + networkDelay.getServerHost(), e);
        }
        networkDelay.setLostPackage(lostPackage);
    }
}
