/*
 * Three no-argument commands on a VPN: StartVPN, StopVPN and Destroy.
 */
package com.cynovia.app.Interface;

public interface VPNService {
    void StartVPN();
    void StopVPN();
    void Destroy();
}
