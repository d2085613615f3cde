/*
 * Returns null once billing reports the user as paid, and otherwise a new looping promoted item.
 */
package promotion

import billing.BillingClientLifecycle

/** Offers the promoted item to a user who has not paid. */
class PromotionProvider(private val billing: BillingClientLifecycle) {
    fun getPromotedItem(): PromotedItem? =
        if (billing.isPaid) null else PromotedItem("promoted.json", "https://example.com/premium", true)
}
