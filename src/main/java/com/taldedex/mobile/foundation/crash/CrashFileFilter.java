package com.taldedex.mobile.foundation.crash;

import java.io.File;
import java.io.FilenameFilter;

/**
 * File filter that accepts only crash report files.
 *
 * @see FilenameFilter
 */
final class CrashFileFilter implements FilenameFilter {
    final CrashReporter owner;

    CrashFileFilter(CrashReporter owner) {
        this.owner = owner;
    }

    /**
     * Matches on the .cr suffix alone; the directory is not checked.
     */
    public final boolean accept(File file, String name) {
        return name.endsWith(".cr");
    }
}
