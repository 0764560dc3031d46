package com.taldedex.mobile.foundation;

/**
 * Final and empty, so it holds no data and cannot be subclassed.
 */
public final class FoundationEmptyHolder {
}
