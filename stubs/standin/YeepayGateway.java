/*
 * Stand-in for the Yeepay payment gateway, which is not rebuilt: it takes orders and answers
 * unpaid. Only a test's own call to setPaid marks an order paid.
 */
package standin;

import java.util.HashMap;
import java.util.Map;

public class YeepayGateway {

    private static final Map<String, Boolean> orders = new HashMap<>();

    public static synchronized String createOrder(String amount) {
        String orderId = "YP" + (orders.size() + 1);
        orders.put(orderId, false);
        return orderId;
    }

    public static synchronized boolean isPaid(String orderId) {
        return Boolean.TRUE.equals(orders.get(orderId));
    }

    /** For tests only. */
    public static synchronized void setPaid(String orderId) {
        orders.put(orderId, true);
    }
}
