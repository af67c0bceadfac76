/*
 * Lifecycle of a capture: Started, then Stopping while its streams drain, then Stopped.
 */
package com.welsara.kk.ScreenCap;

enum CaptureStatus {
    Status_Started,
    Status_Stopping,
    Status_Stopped
}
