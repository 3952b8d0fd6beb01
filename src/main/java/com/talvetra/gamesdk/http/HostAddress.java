/*
 * Holds one server host with a port, a selection weight and a delay time, and formats it for logs.
 * compareTo delegates to compareByWeight, so sorting a list of these puts the heaviest weight
 * first and keeps equal weights together. isIpAddress is a standalone check for dotted four-octet
 * IPv4 text.
 */
package com.talvetra.gamesdk.http;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class HostAddress implements Comparable {

    public String host;
    public int port;
    public int weight = 0;
    public int delayTime = 0;

    @Override
    public int compareTo(Object another) {
        return compareByWeight((HostAddress) another);
    }

    public HostAddress() {
    }

    public HostAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public static boolean isIpAddress(String str) {
        Pattern pattern = Pattern
                .compile("(?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    @Override
    public String toString() {
        // The port is printed only when positive, so an address built with the no-argument
        // constructor and no port shows as host(weight='3',delaytime='0').
        return port > 0 ? host + ":" + port + "(weight='" + weight
                + "',delaytime='" + delayTime + "')" : host + "(weight='"
                + weight + "',delaytime='" + delayTime + "')";
    }

    /** Orders addresses by descending weight. */
    public int compareByWeight(HostAddress another) {
        // Reversed comparison: with this weight 5 and another 3 it returns -1, so this sorts
        // before another.
        return (another.weight > weight ? 1 : (another.weight == weight ? 0
                : -1));
    }
}
