package com.taldedex.mobile;

/**
 * Final and empty, so it holds no data and cannot be subclassed.
 */
public final class AttrIds {
}
