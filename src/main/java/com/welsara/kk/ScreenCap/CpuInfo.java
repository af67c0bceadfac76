package com.welsara.kk.ScreenCap;

/**
 * Values read from /proc/cpuinfo by Utils.getCpuModelId; -1 where a value could not be parsed.
 */
class CpuInfo {
    int features = 0;
    long implementer = -1;
    long architecture = -1;
    long variant = -1;
    long part = -1;
    long revision = -1;
}
