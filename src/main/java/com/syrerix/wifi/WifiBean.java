/*
 * Holds one scanned Wi-Fi network's fields with plain accessors, and orders networks by level,
 * highest first.
 */
package com.syrerix.wifi;

/**
 * One network of a Wi-Fi scan; sorted strongest signal first.
 */
public class WifiBean implements Comparable<WifiBean> {
    private String wifiName;
    private int state;
    private String capabilities;
    private String level;
    private int frequency;

    public String getWifiName() { return wifiName; }
    public void setWifiName(String wifiName) { this.wifiName = wifiName; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public String getCapabilities() { return capabilities; }
    public void setCapabilities(String capabilities) { this.capabilities = capabilities; }
    public String getLevel() { return level; }
    public void setLevel(String level) { this.level = level; }
    public int getFrequency() { return frequency; }
    public void setFrequency(int frequency) { this.frequency = frequency; }

    @Override
    public int compareTo(WifiBean other) {
        // level is a numeric string compared as an int with the operands swapped, so "-40" sorts
        // before "-70"; a null or non-numeric level throws NumberFormatException.
        return Integer.compare(Integer.parseInt(other.level), Integer.parseInt(level));
    }
}
