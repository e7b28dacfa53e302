/*
 * Holds a transaction id plus encryption and CMAC session keys, each as InputData.
 */
package io.landeza.verify.sdk.model

import io.landeza.verify.sdk.InputData

data class NfcAuthData(
    val transactionId: InputData,
    val encryptionSessionKey: InputData,
    val cmacSessionKey: InputData,
)
