package com.selnonia.generic.myaccountlibrary.restpojos.commonpojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selnonia.generic.myaccountlibrary.restpojos.JsonParcel;

import java.util.ArrayList;

/**
 * One item of an order reply: the product (line) with its related service, and extensions such
 * as the activated MIN.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderItemsResponse implements Parcelable {

    private String id;
    private String action;
    private Product product;
    private ArrayList<OrderItemExtension> orderItemExtension;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public ArrayList<OrderItemExtension> getOrderItemExtension() {
        return orderItemExtension;
    }

    public void setOrderItemExtension(ArrayList<OrderItemExtension> orderItemExtension) {
        this.orderItemExtension = orderItemExtension;
    }

    /**
     * The line (product) an item is about.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Product {
        private String productSerialNumber;
        private RelatedServices relatedServices;

        public String getProductSerialNumber() {
            return productSerialNumber;
        }

        public void setProductSerialNumber(String productSerialNumber) {
            this.productSerialNumber = productSerialNumber;
        }

        public RelatedServices getRelatedServices() {
            return relatedServices;
        }

        public void setRelatedServices(RelatedServices relatedServices) {
            this.relatedServices = relatedServices;
        }
    }

    public static final Creator<OrderItemsResponse> CREATOR = new Creator<OrderItemsResponse>() {
        @Override
        public OrderItemsResponse createFromParcel(Parcel in) {
            return JsonParcel.read(in, OrderItemsResponse.class);
        }

        @Override
        public OrderItemsResponse[] newArray(int size) {
            return new OrderItemsResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcel.write(dest, this);
    }
}
