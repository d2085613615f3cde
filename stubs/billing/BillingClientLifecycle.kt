// Stand-in for the app-store billing service, which is not rebuilt here: it always answers unpaid.
package billing

class BillingClientLifecycle {
    /** Whether the user has paid. Only a test's own call sets it. */
    var isPaid = false
}
