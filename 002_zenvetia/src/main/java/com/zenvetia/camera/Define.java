/*
 * Shared constants for the camera and card-detection code: integer codes grouped into nested
 * classes by purpose, string keys, request codes, and the mutable static settings in CustomAPI.
 * Nested classes reuse small integers, so a value such as 1 means different things in ERROR_TYPE,
 * Camera, STATUS, ResultCode and DetectCode; compare a value only against the class its producer
 * used.
 */
package com.zenvetia.camera;

public class Define {

    /**
     * Both flags follow the generated BuildConfig; with DEBUG false in this build, ENABLE_DEBUG is
     * false and ENABLE_IMAGE_DETECT is true, and the two are always opposite.
     */
    public static final boolean ENABLE_DEBUG = BuildConfig.DEBUG;
	public static final boolean ENABLE_IMAGE_DETECT = !BuildConfig.DEBUG;
    public static final int MIN_CARD_WIDTH = 500;
	public static final int DETECTION_SUCCESS_TIMES = 2;
    public static final int MAX_IMAGE_BLURRED_TIMES = 3;

    /**
     * These fields lack final, so code anywhere can reassign them, and readers see whatever value
     * was last written.
     */
    public static final class ERROR_TYPE {
        public static int NONE = 0;
        public static int DETECTION_FAILED = 1;
        public static int SIZE_SMALL = 2;
        public static int BLURRED = 3;
        public static int REFLECTION = 4;
        public static int RECOGNIZE_FAILED = 5;
        public static int QUADR_FAILED = 6;
        public static int ID_FAILED = 7;
    }
	
    /**
     * BACK here is 0 while CardInfo.BACK is 2, so these values are not interchangeable with the
     * CardInfo flags.
     */
    public static final class Camera {
        public static final int BACK  = 0;
    	public static final int FRONT = 1;
    }

    public static final class STATUS {
        public static final int CARD_FRONT = 0;
        public static final int CARD_BACK  = 1;
        public static final int CARD_NONE = 2;
    }
	
    public static final class ResultCode {
        public static final int SUCCESS = 0;
        public static final int ERROR   = 1;
        public static final int NONE    = 2;
    }
    
    public static final class Pref {
        public static final String FILE_PATH = "FILE_PATH";
        public static final String PHOTO_FILE_PATH = "PHOTO_FILE_PATH";
        public static final String CARD_RESULT = "CARD_RESULT";
        public static final String FRONT_PATH = "FRONT_PATH";
        public static final String BACK_PATH = "BACK_PATH";
        public static final int REQUEST_CODE = 2003;
        public static final int REQUEST_CODE_GALLERY = 2004;
        public static final String JUDGE_CODE_ID = "JUDGE_CODE_ID";
    }

    public static final class DetectCode {
        public static final int SUCCESS           = 0;
        public static final int NOT_FOUND         = 1;
        public static final int NOT_LICENSE       = 2;
        public static final int IMAGE_SMALL       = 3;
        public static final int IMAGE_BLURRED     = 4;
        public static final int IMAGE_REFLECTION  = 5;
        public static final int TURN_CARD_FRONT   = 6;
        public static final int TURN_CARD_BACK    = 7;
        public static final int READY_CAPTURE     = 8;
        public static final int DO_CAPTURE     = 9;
        public static final int FINISH_CAPTURE = 10;
        public static final int ID_FAILED = 11;
        public static final int IMAGE_FAILED = 12;
    }

    public static final class CustomParameter{
        public static final String SIGNATURE  = "SIGNATURE";  //string
        public static final String STORE_PATH = "STORE_PATH"; //string
    }

    /**
     * Process-wide mutable settings with defaults; every reader shares one copy, so a value
     * assigned once stays in force for all later readers until reassigned.
     */
    public static final class CustomAPI{
        public static String mSignature = "";
        public static String mStorePath = "";
        public static boolean mIsCheckCardSide = true;
        public static int mMaskColor = 0xA6000000;
        public static int mRectMaskColor = 0xA6000000;
        public static int mDetectionLineColor = 0xFFFF8AA6;
        public static int mDetectionCircleColor = 0xFF5EB4FF;
        public static int mToolBarColor = 0xFF1D375F;
        public static boolean mIsDebug = false;
        public static boolean mIsFrontCamera = false;
        public static int mMaskRoundX = 50;
        public static int mMaskRoundY = 50;
        public static int mPreviewLeft = 0;
        public static int mPreviewTop = 0;
        public static int mPreviewWidth = 1920;
        public static int mBackgroundColor = 0xFF1D375F;
    }

}
