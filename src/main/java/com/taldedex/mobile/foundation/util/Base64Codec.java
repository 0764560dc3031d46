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
            int len2 = len / 3 * 4;
            if(encoder.padding) {
                if(len % 3 > 0) {
                    len2 += 4;
                }
            }
            else {
                switch(len % 3) {
                case 2: {
                    len2 += 3;
                    break;
                }
                case 1: {
                    len2 += 2;
                }
                }
            }

            if(encoder.wrapLines && len > 0) {
                int lines = (len - 1) / 57 + 1;
                int lineSep = encoder.crlf ? 2 : 1;
                len2 += lines * lineSep;
            }

            encoder.buffer = new byte[len2];
            encoder.process(src, len);
            assert encoder.outputLength == len2;
            return new String(encoder.buffer, "US-ASCII");
        }
        catch(UnsupportedEncodingException ex) {
            throw new AssertionError(ex);
        }
    }

    public static byte[] decode(String s) {
        byte[] buffer1 = s.getBytes();
        int len = buffer1.length;
        Base64Decoder decoder = new Base64Decoder(new byte[len * 3 / 4]);
        if(!decoder.process(buffer1, len)) {
            throw new IllegalArgumentException("bad base-64");
        }

        byte[] buffer2 = null;
        if(decoder.outputLength == decoder.buffer.length) {
            buffer2 = decoder.buffer;
        }
        else {
            buffer2 = new byte[decoder.outputLength];
            System.arraycopy(decoder.buffer, 0, buffer2, 0, decoder.outputLength);
        }

        return buffer2;
    }
}
