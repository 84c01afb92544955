/*
 * Offers a debug call whose body is empty, so calls to it log nothing.
 */
package com.dalvelin.billbusiness.tools.utils;

public class MyLog {
    public static void debug(String Tag, String Content) {
    }
}
