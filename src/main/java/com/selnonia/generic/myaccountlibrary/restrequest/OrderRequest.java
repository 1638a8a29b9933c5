package com.selnonia.generic.myaccountlibrary.restrequest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.request.SpiceRequest;
import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.restpojos.ActivationRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.RedemptionRequestDataHolder;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestCommon;
import com.selnonia.generic.myaccountlibrary.restpojos.RequestOrder;
import com.selnonia.generic.myaccountlibrary.restserviceconnection.SetupHttpURLConnection;

import java.util.ArrayList;

/**
 * What the product and the service order share: the order with its header and items, posted to
 * the order end point of the given RestfulURL index.
 */
public abstract class OrderRequest extends SpiceRequest<String> {

    protected RequestOrder.Order order = new RequestOrder.Order();
    private final int urlIndex;

    protected OrderRequest(int urlIndex) {
        super(String.class);
        this.urlIndex = urlIndex;
    }

    public void setExternalID(String externalID) {
        order.setExternalID(externalID);
    }

    public void setOrderDate(String orderDate) {
        order.setOrderDate(orderDate);
    }

    public void setOrderItems(ArrayList<RequestOrder.Order.OrderItem> orderItems) {
        order.setOrderItems(orderItems);
    }

    /**
     * The order header of an activation, port or upgrade: brand and the account (group) the
     * line goes to.
     */
    protected void activationHeader(ActivationRequestDataHolder holder) {
        order.setBrand(GlobalLibraryValues.getBrand());
        if (holder.getGroupAccountId() != null && !holder.getGroupAccountId().isEmpty()) {
            order.setBillingAccountId(holder.getGroupAccountId());
        }
    }

    /**
     * One item from what the activation screens collected: device, SIM, zip, PIN or plan and
     * payment, group and port details.
     */
    public ArrayList<RequestOrder.Order.OrderItem> buildOrderItems(ActivationRequestDataHolder holder, String actionType, boolean autoRefill) {
        RequestOrder.Order.OrderItem item = new RequestOrder.Order.OrderItem();
        item.setAction(actionType);
        item.setAutoRefill(autoRefill);
        item.setProductSerialNumber(holder.getActivationElectronicSerialNumber());
        item.setSimSerialNumber(holder.getActivationSimCardSerialNumber());
        item.setCurrentMin(holder.getActivationCurrentMinNumber());
        item.setZipCode(holder.getActivationZipCode());
        item.setCarrier(holder.getActivationCarrier());
        item.setAirTimePin(holder.getAirTimePin());
        item.setPromoCode(holder.getPromoCode());
        if (holder.getGroupGroupId() != null && !holder.getGroupGroupId().isEmpty()) {
            item.setGroupId(holder.getGroupGroupId());
        }
        if (holder.getSelectedPlan() != null) {
            item.setServicePlanId(holder.getSelectedPlan().getPlanId());
            item.setPartNumber(holder.getSelectedPlan().getPlanPartNumber());
        }
        if (holder.getStoredCreditCard() != null) {
            item.setPaymentSourceId(holder.getStoredCreditCard().getCcPaymentSourceId());
            item.setCvv(holder.getStoredCreditCardCVV());
        }
        item.setGuestCreditCard(holder.getGuestCreditCard());
        item.setPortType(holder.getPortType());
        item.setPortServiceProvider(holder.getPortServiceProvider());
        item.setPortAccountDetails(holder.getPortPortAccountDetails());
        item.setPortAddress(holder.getPortValidatedAddress());
        return listOf(item);
    }

    /**
     * The order header of a purchase or redemption on an existing line: the accounts and the
     * account PIN.
     */
    protected void redemptionHeader(RedemptionRequestDataHolder holder) {
        order.setBrand(GlobalLibraryValues.getBrand());
        order.setBillingAccountId(holder.getBillingAccountId());
        order.setIndividualAccountId(holder.getIndividualAccountId());
        order.setCustomerAccountPin(holder.getCustomerAccountPin());
    }

    /** The one item of an order on an existing line, begun with its action, device and promo code. */
    protected static RequestOrder.Order.OrderItem redemptionItem(RedemptionRequestDataHolder holder, String actionType) {
        RequestOrder.Order.OrderItem item = new RequestOrder.Order.OrderItem();
        item.setAction(actionType);
        item.setProductSerialNumber(holder.getProductSerialNumber());
        item.setPromoCode(holder.getPromoCode());
        return item;
    }

    protected static ArrayList<RequestOrder.Order.OrderItem> listOf(RequestOrder.Order.OrderItem item) {
        ArrayList<RequestOrder.Order.OrderItem> items = new ArrayList<>();
        items.add(item);
        return items;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = RestfulURL.getUrl(urlIndex, GlobalLibraryValues.getBrand());
        RequestOrder body = new RequestOrder();
        body.setRequest(order);
        RequestCommon requestCommon = new RequestCommon();
        requestCommon.setAll();
        body.setCommon(requestCommon);
        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        String jsonString = mapper.writeValueAsString(body);

        SetupHttpURLConnection execConnection = new SetupHttpURLConnection(SetupHttpURLConnection.OAUTH_TYPE_RO, url, "POST", jsonString, this.getClass().toString());
        return execConnection.executeRequest();
    }
}
