/*
 * Lists a fixed set of event names; each constant's `name` is its identifier spelled exactly as
 * written, including the lowercase first letter.
 */
package io.landeza.verify.sdk.enums

enum class Events {
    /**
     * Renaming a constant changes its `name` string, and reordering constants changes their
     * ordinals.
     */
    isEventSupported,
    success,
    failure,
    checkBiometric,
    registerBiometric,
    verifyBiometric,
    registerFido,
    signFido,
    getFcmToken,
    isJsFidoSupported,
    registerSilentBinding,
    verifySilentBinding,
    readDeviceDetails,
    copyToClipboard,
    registerIproov,
    verifyIproov,
    getCurrentNetwork,
    loadSekuraSessionUrl,
    isCustomSchemeRegisteredOnApp,
    registerEztoPass,
    createSdm,
    getSdmNdef
}
