// Stand-in for the billing service (the app's VIP payment, not available here): a purchase
// answers unpaid unless a test has set paid.
package service;

/**
 * Buys VIP.
 */
public final class BillingService {

    private static boolean paid;

    private BillingService() {
    }

    /**
     * @return whether the purchase was paid
     */
    public static boolean purchaseVip() {
        return paid;
    }

    /**
     * Test-only: makes later purchases answer paid (or unpaid again).
     */
    public static void setPaid(boolean value) {
        paid = value;
    }
}
