/*
 * Holds read-only order fields: an order id, a gateway order id, a gateway timeout and a total
 * amount. All four are boxed types, so callers must expect null for any of them.
 */
package co.classplus.app.data.model.bundlerecommendation;

public class DataCart {

    private String orderId;
    private String gatewayOrderId;
    private Integer gatewayTimeout;
    private Long totalAmount;

    public String getOrderId() {
        return orderId;
    }

    public String getGatewayOrderId() {
        return gatewayOrderId;
    }

    public Integer getGatewayTimeout() {
        return gatewayTimeout;
    }

    public Long getTotalAmount() {
        return totalAmount;
    }
}
