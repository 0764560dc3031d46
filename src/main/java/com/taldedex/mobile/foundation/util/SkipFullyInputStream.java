package com.taldedex.mobile.foundation.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class SkipFullyInputStream extends FilterInputStream {
    public SkipFullyInputStream(InputStream stream) {
        super(stream);
    }

    @Override  // java.io.FilterInputStream
    public final long skip(long length) throws IOException {
        long length1 = 0;
        while(length1 < length) {
            long skipped = this.in.skip(length-length1);
            if(skipped != 0) {
                length1 += skipped;
                continue;
            }
            // 无法跳过时读取一个字节, 以判断是否已到流末尾
            if(this.read() < 0) {
                break;
            }
            ++length1;
        }
        return length1;
    }
}
