package com.Galrero.android.ParkingTaipei;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
