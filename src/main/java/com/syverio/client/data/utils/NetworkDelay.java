/*
 * Holds one host's latency result: a delay string, a packet-loss percentage parsed from text, and
 * a pass flag that is false only when the loss text reads exactly 100%.
 */
package com.syverio.client.data.utils;

public class NetworkDelay {
    private String serverHost;

    private String delay;

    private float lostPackage;

    private boolean isPassed;

    public NetworkDelay() {

    }

    public NetworkDelay(String host) {
        setServerHost(host);
    }

    public String getServerHost() {
        return serverHost;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public String getDelay() {
        return delay;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public float getLostPackage() {
        return lostPackage;
    }

    /**
     * The pass flag is set before parsing, so null or any other text counts as passed. Only text
     * ending in % is parsed: "12.5%" gives 12.5, while "12.5" keeps the old value.
     */
    public void setLostPackage(String lostPackage) {
        if ("100%".equalsIgnoreCase(lostPackage)) {
            isPassed = false;
        } else {
            isPassed = true;
        }
        if(lostPackage!=null && lostPackage.length()>0 && "%".equals(lostPackage.substring(lostPackage.length() - 1))){
            lostPackage = lostPackage.substring(0,lostPackage.length() -1);
            // Float.valueOf throws NumberFormatException if the text before % is not a number.
            this.lostPackage = Float.valueOf(lostPackage);
        }

    }

    public boolean getIsPassed() {
        return isPassed;
    }

    public void setIsPassed(boolean isPassed) {
        this.isPassed = isPassed;
    }

}
