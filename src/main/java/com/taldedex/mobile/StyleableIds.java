package com.taldedex.mobile;

/**
 * Arrays of attribute resource ids.
 */
public final class StyleableIds {
    /**
     * The suffix in each name matches the low end of the ids it holds. Entries stay in ascending
     * order.
     */
    public static final int[] attrs0To4 = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
    };
    public static final int[] attrs14To17 = {
            0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011
    };
    public static final int[] attrs21To26 = {
            0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018,
            0x7f010019, 0x7f01001a
    };
    public static final int[] attrs18To19 = {
            0x7f010012, 0x7f010013
    };
    public static final int[] attrs5To9 = {
            0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008,
            0x7f010009
    };
    public static final int[] attrs20 = {
            0x7f010014
    };
    public static final int[] attrs10To13 = {
            0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d
    };
}
