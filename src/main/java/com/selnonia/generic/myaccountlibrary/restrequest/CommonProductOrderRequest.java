package com.selnonia.generic.myaccountlibrary.restrequest;

import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.RedemptionRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestOrder;

import java.util.ArrayList;

/**
 * Product order: a plan bought with a card, with an activation (ACTIVATE_LINE/ACTIVATE_BAN) or on an existing line (REDEEM_LINE); action ESTIMATE only prices it.
 */
public class CommonProductOrderRequest extends OrderRequest {

    public CommonProductOrderRequest() {
        super(59);
    }

    public void requestBuilderforProductOrder(ActivationRequestDataHolder holder) {
        activationHeader(holder);
    }

    /**
     * ACTIVATE_LINE, ACTIVATE_BAN or REDEEM_LINE.
     */
    public void setType(String type) {
        order.setType(type);
    }

    public void requestBuilderforProductOrderRedemption(RedemptionRequestDataHolder holder, boolean autoRefill) {
        redemptionHeader(holder);
    }

    /**
     * One item for the line of the holder: the plan bought with a stored or guest card.
     */
    public ArrayList<RequestOrder.Order.OrderItem> buildOrderItemsRedemption(RedemptionRequestDataHolder holder, String actionType, boolean autoRefill) {
        RequestOrder.Order.OrderItem item = redemptionItem(holder, actionType);
        item.setAutoRefill(autoRefill);
        if (holder.getSelectedPlan() != null) {
            item.setServicePlanId(holder.getSelectedPlan().getPlanId());
            item.setPartNumber(holder.getSelectedPlan().getPlanPartNumber());
        }
        if (holder.getStoredCreditCard() != null) {
            item.setPaymentSourceId(holder.getStoredCreditCard().getCcPaymentSourceId());
            item.setCvv(holder.getStoredCreditCardCVV());
        }
        item.setGuestCreditCard(holder.getGuestCreditCard());
        return listOf(item);
    }
}
