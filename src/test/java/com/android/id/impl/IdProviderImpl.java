/*
 * Returns whatever a test last stored in the static oaid field, shared by all instances, and
 * ignores the context it is given.
 */
package com.android.id.impl;

import android.content.Context;

/**
 * Test stand-in for the id class a Xiaomi ROM puts on every app's class path; holds the device's OAID.
 * Test class path only: shipped, it would make every device look like one with this service.
 */
public class IdProviderImpl {
    public static String oaid;

    public String getOAID(Context context) {
        return oaid;
    }
}
