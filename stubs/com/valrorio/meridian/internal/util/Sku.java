/*
 * Stands in for the indoor-maps SDK's licensed-feature switch (com.valrorio.meridian.internal.util.Sku):
 * which optional features the SDK licence includes. The stand-in's licence has no asset tags.
 */
package com.valrorio.meridian.internal.util;

import com.valrorio.meridian.Meridian;

public final class Sku {

    private static final Sku SHARED = new Sku();

    private Sku() {
    }

    public static Sku getShared() {
        return SHARED;
    }

    public boolean showTags() {
        Meridian meridian = Meridian.getShared();
        return meridian != null && meridian.showTags();
    }
}
