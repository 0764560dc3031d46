/*
 * Encodes bytes as Base64 into a buffer the caller has already sized, writing four characters for
 * each three input bytes with '=' filling a short last group, and records the count written in
 * outputLength. An empty input writes nothing and leaves outputLength at 0.
 */
package com.taldedex.mobile.foundation.util;

/**
 * Base64编码器, 结果写入调用方按长度分配的 buffer。
 */
final class Base64Encoder extends CoderBase {
    private static final byte[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

    /** 末组不足3字节时以'='补齐 */
    public final boolean padding = true;
    /** 每57字节输入换行 */
    public final boolean wrapLines = false;
    /** 换行使用CRLF */
    public final boolean crlf = false;

    Base64Encoder() {
        super();
    }

    public final boolean process(byte[] input, int len) {
        int op = 0;
        for(int i = 0; i < len; i += 3) {
            int remain = len - i;
            // Masking with 0xff stops sign extension of negative bytes, and bytes missing from the
            // last group stay zero.
            int v = (input[i] & 0xff) << 16;
            if(remain > 1) {
                v |= (input[i + 1] & 0xff) << 8;
            }
            if(remain > 2) {
                v |= input[i + 2] & 0xff;
            }
            this.buffer[op++] = ALPHABET[(v >> 18) & 0x3f];
            this.buffer[op++] = ALPHABET[(v >> 12) & 0x3f];
            // Example: the single byte 'M' (77) gives v = 77 << 16, indices 19 and 16, then two
            // '=', so the output is "TQ==".
            if(remain > 1) {
                this.buffer[op++] = ALPHABET[(v >> 6) & 0x3f];
            }
            else if(this.padding) {
                this.buffer[op++] = '=';
            }
            if(remain > 2) {
                this.buffer[op++] = ALPHABET[v & 0x3f];
            }
            else if(this.padding) {
                this.buffer[op++] = '=';
            }
            if(this.wrapLines && ((i / 3 + 1) % 19 == 0 || remain <= 3)) {
                if(this.crlf) {
                    this.buffer[op++] = '\r';
                }
                this.buffer[op++] = '\n';
            }
        }
        this.outputLength = op;
        return true;
    }
}
