package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply to an order estimate. It has the form of a service order's reply.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseEstimateOrder extends ResponseServiceOrder {
}
