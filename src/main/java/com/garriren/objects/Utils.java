/*
 * Turns a duration in milliseconds into a clock string: mm:ss, with a two-digit hours part in
 * front once the duration reaches an hour.
 */
package com.garriren.objects;

public class Utils {
    public static String pasreDurationToTimer(int duration) {
        int second 			= (duration / 1000) % 60;
        int minute 			= ((duration / 1000) / 60) % 60;
        // Worked example: 3,725,000 ms is 3,725 s, which gives 5 seconds, 2 minutes and 1 hour, so
        // the result is "01:02:05". The hours value is taken modulo 60 like the other fields.
        int hours 			= ((duration / 1000) / 60 / 60) % 60;
        String time 		= "";

        if(hours > 0 && hours < 10) {
            time += "0" + hours + ":";
        } else if(hours > 0) {
            time += hours + ":";
        }

        if(minute < 10) {
            time += "0" + minute + ":";
        }
        else {
            time += minute + ":";
        }

        if(second < 10) {
            time += "0" + second;
        }
        else {
            time += second;
        }
        return time;
    }
}
