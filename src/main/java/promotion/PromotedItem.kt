package promotion

/** An item promoted in the top bar: a Lottie animation from assets, and the link that a tap opens. */
class PromotedItem(val animationAsset: String, val link: String, val isLooping: Boolean)
