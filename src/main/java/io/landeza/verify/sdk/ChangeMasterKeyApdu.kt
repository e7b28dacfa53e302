/*
 * Mutable data holder pairing an InputData command with its NfcResult; companion is empty.
 */
package io.landeza.verify.sdk

data class ChangeMasterKeyApdu(var apdu: InputData, var result: NfcResult)
{
    companion object {
        }
}
