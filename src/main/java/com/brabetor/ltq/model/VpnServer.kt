/*
 * Holds a named VPN server endpoint, with address and port kept as strings.
 */
package com.brabetor.ltq.model

data class VpnServer(val name: String, val ip: String, val port: String)
