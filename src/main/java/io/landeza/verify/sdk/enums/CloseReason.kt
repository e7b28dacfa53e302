package io.landeza.verify.sdk.enums

/**
 * Reason why the verification session was closed
 * ByUser: Closed by the user
 * ByNewTransaction: Closed because a new transaction took precedence
 * TransactionCompleted: Closed because the transaction completed
 */
enum class CloseReason {
    ByUser, ByNewTransaction, TransactionCompleted
}
