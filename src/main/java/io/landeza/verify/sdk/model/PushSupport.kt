/*
 * Enum of two values, firebase and hms, with lowercase constant names.
 */
package io.landeza.verify.sdk.model

enum class PushSupport { firebase, hms }
