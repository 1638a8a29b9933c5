package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply to a product order (purchase with activation or redemption). It has the form of a service order's reply.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseProductOrder extends ResponseServiceOrder {
}
