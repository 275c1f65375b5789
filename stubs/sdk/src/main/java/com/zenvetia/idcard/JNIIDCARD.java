package com.zenvetia.idcard;

/**
 * Stand-in for the maker's native ID card recognition SDK (not to be had). Recognition is
 * licensed by the caller's signature; no licence exists here, so it always refuses with -5,
 * the licence code that its caller checks.
 */
public class JNIIDCARD {
    private static final int ERR_LICENSE = -5;
    private static String sDataDir;

    /** Keeps the folder that holds the OCR data files. */
    public static int Init(byte[] aDataDir) {
        sDataDir = new String(aDataDir);
        return 0;
    }

    public static int IDCard_UnderstandingDetectBS_Bmp_Buffer(byte[] aBitmap, short[] aResult, int aResultLength,
            int aSec, byte[] aSignature) {
        return ERR_LICENSE;
    }
}
