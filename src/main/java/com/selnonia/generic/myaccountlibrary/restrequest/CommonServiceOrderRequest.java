package com.selnonia.generic.myaccountlibrary.restrequest;

import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.RedemptionRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestOrder;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.RelatedServices;

import java.util.ArrayList;

/**
 * Service order: activation, port, phone upgrade, adding a line to a group, or a PIN redemption.
 */
public class CommonServiceOrderRequest extends OrderRequest {

    public CommonServiceOrderRequest() {
        super(60);
    }

    public void requestBuilderforServiceOrder(ActivationRequestDataHolder holder) {
        activationHeader(holder);
    }

    public void setRelatedServices(ArrayList<RelatedServices> relatedServices) {
        order.setRelatedServices(relatedServices);
    }

    public void requestBuilderforServiceOrderPinRedemption(RedemptionRequestDataHolder holder) {
        redemptionHeader(holder);
    }

    /**
     * One item for the line of the holder: the airtime PIN card to redeem.
     */
    public ArrayList<RequestOrder.Order.OrderItem> buildOrderItemsPinRedemption(RedemptionRequestDataHolder holder, String actionType) {
        RequestOrder.Order.OrderItem item = redemptionItem(holder, actionType);
        item.setAirTimePin(holder.getAirTimeCardSerialNumber());
        return listOf(item);
    }
}
