package app.lock.util;

import java.util.List;

/**
 * One purchase query's answer: its response code and the purchases it returned, which stay null
 * until the answer has arrived.
 */
public final class PurchaseResult {
    public final int responseCode;
    public List purchases;

    public PurchaseResult(int responseCode, List purchases) {
        this.responseCode = responseCode;
        this.purchases = purchases;
    }
}
