/*
 * Runs an image clip on a background thread and then notifies a handler. doInBackground picks the
 * work by mode: clip loads the file at the stored path and passes it with the rect to
 * ImageProcessingLib.clipImage. onPostExecute then posts the finish message on the UI thread.
 */
package com.zenvetia.camera;

import android.os.AsyncTask;
import android.os.Handler;

public class ImageEditTask extends AsyncTask<Long, Integer, Long> {

    public enum IPType {
        CLIP,
        NONE
    }

    private Handler mMessageHandler = null;

    private byte[] mRawImage = null;
    private String mFilePath;
    private int[] mRect;
    private IPType mIPType = IPType.CLIP;

    public ImageEditTask(IPType aIpType, Handler aMessageHandler, String aOutPath, int[] aRect) {
        mFilePath = aOutPath;
        mIPType = aIpType;
        mMessageHandler = aMessageHandler;

        mRect = aRect;
    }

    @Override
    protected Long doInBackground(Long... params) {
        switch (mIPType) {
            case CLIP:
                return clip();
            default:
                // NONE does no work and returns 0, yet onPostExecute still posts the finish
                // message.
                return 0L;
        }
    }

    private long clip() {
        mRawImage = ImageProcessingLib.getJpegBuffer(mFilePath);
        // Both paths return 1, so the result does not tell whether a clip ran.
        if (mRawImage == null)
            return 1L;

        ImageProcessingLib.clipImage(mRawImage, mFilePath, mRect);
        return 1L;
    }

    @Override
    protected void onPostExecute(Long result) {
        if (mMessageHandler != null) {
            mMessageHandler.sendEmptyMessage(R.id.image_processing_finish);
        }

    }
}
