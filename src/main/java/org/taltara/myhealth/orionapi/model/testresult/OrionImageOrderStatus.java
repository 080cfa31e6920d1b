/*
 * Holds one image's order status and image URL, read from model data in init, with NotOrdered as
 * the fallback status.
 */
package org.taltara.myhealth.orionapi.model.testresult;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionImageOrderStatus extends OrionModel {

    private String imageUrl;
    private OrderStatus orderStatus;

    @Override
    protected void init() {
        super.init();

        // valueOf needs an exact, case-sensitive constant name; "NotOrdered" is passed to getValue
        // as the default, and unrecognized text such as "ordered" throws IllegalArgumentException,
        // which is caught so the status becomes NotOrdered.
        try
        {
            orderStatus = OrderStatus.valueOf(getValue("orderStatus", "NotOrdered"));
        }
        catch (IllegalArgumentException iae)
        {
            orderStatus = OrderStatus.NotOrdered;
        }

        // The default here is null rather than an empty string, so callers must null-check the
        // URL.
        imageUrl = getValue("imageUrl", null);
    }

    public String getImageUrl(){
        return imageUrl;
    }

    public OrderStatus getOrderStatus(){
        return orderStatus;
    }

    public enum OrderStatus{
        NotOrdered, Ordered, Completed
    }

}
