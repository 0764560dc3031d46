/*
 * Decodes Base64 text into a caller-supplied byte array, four input characters at a time, and
 * records in outputLength how many bytes it produced. Whitespace is skipped anywhere, any number
 * of '=' may follow the data, and padding is not required.
 */
package com.taldedex.mobile.foundation.util;

/**
 * Base64解码器, 跳过空白与末尾的'='; 遇到其它非法字符时返回false。
 */
final class Base64Decoder extends CoderBase {
    Base64Decoder(byte[] output) {
        super();
        this.buffer = output;
    }

    public final boolean process(byte[] input, int len) {
        int op = 0;
        int bits = 0;
        int count = 0;
        boolean ended = false;
        for(int i = 0; i < len; ++i) {
            // Bytes are signed, so any value above 0x7F is negative and falls through to the
            // failure branch.
            int c = input[i];
            int v;
            if(c >= 'A' && c <= 'Z') {
                v = c - 'A';
            }
            else if(c >= 'a' && c <= 'z') {
                v = c - 'a' + 26;
            }
            else if(c >= '0' && c <= '9') {
                v = c - '0' + 52;
            }
            else if(c == '+') {
                v = 62;
            }
            else if(c == '/') {
                v = 63;
            }
            else if(c == '=') {
                ended = true;
                continue;
            }
            else if(c == '\r' || c == '\n' || c == ' ' || c == '\t') {
                continue;
            }
            else {
                return false;
            }
            // After an '=' any further data character fails, while whitespace and more '=' are
            // still skipped.
            if(ended) {
                return false;
            }
            bits = (bits << 6) | v;
            // Four 6-bit values fill 24 bits, which split into exactly three output bytes.
            if(++count == 4) {
                this.buffer[op++] = (byte)(bits >> 16);
                this.buffer[op++] = (byte)(bits >> 8);
                this.buffer[op++] = (byte)bits;
                bits = 0;
                count = 0;
            }
        }
        // A single leftover character holds only 6 bits, too few for a byte.
        if(count == 1) {
            return false;
        }
        if(count == 2) {
            // Two leftover characters give 12 bits, whose top 8 form one byte; for "TQ==" the
            // values 19 and 16 give bits 1232, and 1232 >> 4 is 77, the byte 'M'.
            this.buffer[op++] = (byte)(bits >> 4);
        }
        else if(count == 3) {
            // Three leftover characters give 18 bits, whose top 16 form two bytes.
            this.buffer[op++] = (byte)(bits >> 10);
            this.buffer[op++] = (byte)(bits >> 2);
        }
        this.outputLength = op;
        return true;
    }
}
