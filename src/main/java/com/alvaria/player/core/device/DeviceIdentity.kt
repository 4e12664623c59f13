package com.alvaria.player.core.device

/** What identifies this device to the licence server; shown on the activation and settings screens. */
data class DeviceIdentity(val macAddress: String, val deviceKey: String)
