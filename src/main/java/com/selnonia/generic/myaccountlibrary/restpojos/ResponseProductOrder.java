package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.restpojos.commonpojos.OrderItemsResponse;

import java.util.ArrayList;

/**
 * Reply to a product order (purchase with activation or redemption).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseProductOrder {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private OrderResponse response;

    public ResponseStatus getStatus() {
        return status;
    }

    public void setStatus(ResponseStatus status) {
        this.status = status;
    }

    public OrderResponse getResponse() {
        return response;
    }

    public void setResponse(OrderResponse response) {
        this.response = response;
    }

    /**
     * Items of a processed order.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class OrderResponse {
        private String id;
        private String status;
        private ArrayList<OrderItemsResponse> orderItems;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public ArrayList<OrderItemsResponse> getOrderItems() {
            return orderItems;
        }

        public void setOrderItems(ArrayList<OrderItemsResponse> orderItems) {
            this.orderItems = orderItems;
        }

    }

}
