/*
 * Wraps an input stream so that skip keeps calling the wrapped stream's skip until the requested
 * count is reached, and skips fewer bytes only when the stream ends.
 */
package com.taldedex.mobile.foundation.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class SkipFullyInputStream extends FilterInputStream {
    public SkipFullyInputStream(InputStream stream) {
        super(stream);
    }

    @Override
    public final long skip(long length) throws IOException {
        long total = 0;
        while(total < length) {
            long skipped = this.in.skip(length-total);
            if(skipped != 0) {
                total += skipped;
                continue;
            }
            // 无法跳过时读取一个字节, 以判断是否已到流末尾
            if(this.read() < 0) {
                break;
            }
            ++total;
        }
        // A zero or negative length returns 0.
        return total;
    }
}
