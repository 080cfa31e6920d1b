/*
 * Reads the fast-pass offers from the fastpassOffers JSON array, yielding an empty array when the
 * key is absent.
 */
package org.taltara.myhealth.orionapi.model;

/**
 * Handle fastpass offers.
 */
public class OrionFastPassOffers extends OrionModelExtended {

    OrionFastPassOffer[] offers;

    @Override
    protected void init() {
        offers = getOrionModelArray(OrionFastPassOffer.class, "fastpassOffers");
    }

    public OrionFastPassOffer[] getOffers() {
        return offers;
    }
}
