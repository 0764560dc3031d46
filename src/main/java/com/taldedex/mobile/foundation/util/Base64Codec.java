/*
 * Encoding works out the exact output size from Base64Encoder's padding, line-wrap and line-ending
 * flags, then lets the encoder fill that buffer. Decoding allocates an upper bound and trims the
 * result to the count that Base64Decoder reports as written.
 */
package com.taldedex.mobile.foundation.util;

import java.io.UnsupportedEncodingException;

public class Base64Codec {
    private Base64Codec() {
        super();
    }

    public static String encode(byte[] src) {
        try {
            int len = src.length;
            Base64Encoder encoder = new Base64Encoder();
            // Each full 3-byte group gives 4 characters, so 5 bytes give 4, plus 4 more when
            // padded (8 in all) or 3 more when not (7 in all).
            int outputLen = len / 3 * 4;
            if(encoder.padding) {
                if(len % 3 > 0) {
                    outputLen += 4;
                }
            }
            else {
                switch(len % 3) {
                case 2: {
                    outputLen += 3;
                    break;
                }
                case 1: {
                    outputLen += 2;
                }
                }
            }

            if(encoder.wrapLines && len > 0) {
                // One line is written per 57 input bytes, which is 76 characters, so 5 bytes make
                // 1 line and 58 bytes make 2; each line adds a 1- or 2-byte separator.
                int lines = (len - 1) / 57 + 1;
                int lineSep = encoder.crlf ? 2 : 1;
                outputLen += lines * lineSep;
            }

            encoder.buffer = new byte[outputLen];
            encoder.process(src, len);
            assert encoder.outputLength == outputLen;
            return new String(encoder.buffer, "US-ASCII");
        }
        catch(UnsupportedEncodingException ex) {
            throw new AssertionError(ex);
        }
    }

    public static byte[] decode(String s) {
        byte[] input = s.getBytes();
        int len = input.length;
        Base64Decoder decoder = new Base64Decoder(new byte[len * 3 / 4]);
        if(!decoder.process(input, len)) {
            throw new IllegalArgumentException("bad base-64");
        }

        byte[] output = null;
        // When the decoder wrote fewer bytes than the len * 3 / 4 allocation allowed, the result
        // is copied into a trimmed array.
        if(decoder.outputLength == decoder.buffer.length) {
            output = decoder.buffer;
        }
        else {
            output = new byte[decoder.outputLength];
            System.arraycopy(decoder.buffer, 0, output, 0, decoder.outputLength);
        }

        return output;
    }
}
