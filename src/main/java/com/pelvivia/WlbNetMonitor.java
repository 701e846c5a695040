package com.pelvivia;

/**
 * Network monitor handed out by {@link IWlbClient#newNetMonitor()}; no member of it is used.
 */
public class WlbNetMonitor {
}
