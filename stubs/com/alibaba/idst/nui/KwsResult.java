package com.alibaba.idst.nui;

/**
 * Stands in for the NUI SDK's keyword-spotting result (not served); the app only passes it on.
 */
public class KwsResult {
}
