// Stand-in for the Customer.io SDK 4 entry point (not served here): takes the calls and sends nothing.
package io.customer.sdk;

import java.util.Map;

public final class CustomerIO {
    private static final CustomerIO INSTANCE = new CustomerIO();

    public static CustomerIO instance() { return INSTANCE; }

    public void identify(String userId, Map<String, Object> traits) {}

    public void clearIdentify() {}
}
