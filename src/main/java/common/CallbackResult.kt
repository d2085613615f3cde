package common

/** What a view callback hands back; the top bar's callbacks return none. */
class CallbackResult
