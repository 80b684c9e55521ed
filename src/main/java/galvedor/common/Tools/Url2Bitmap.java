/*
 * Downloads an image from a URL on whatever thread calls run, scales it to a fixed size, and
 * optionally clips it to rounded corners. The outcome is reported through one of two listeners,
 * which must be set before run starts. onComplete receives the URL and the new bitmap. onFailed
 * fires for an empty URL, an I/O error, or data that does not decode, and both callbacks run on
 * the same thread as run.
 */
package galvedor.common.Tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class Url2Bitmap implements Runnable {
    private String m_strUrl;
    private int m_nImageWidth;
    private int m_nImageHeight;
    private int m_nImageRound;

    public interface OnCompleteListener {
        void onComplete(String strUrl, Bitmap bmpImage);
    }
    /**
     * The listener fields are public, so they can be assigned directly as well as through the
     * setter.
     */
    public OnCompleteListener onCompleteListener = null;
    public void setCompleteListener(OnCompleteListener completeListener) {
        onCompleteListener = completeListener;
    }

    public interface OnFailedListener {
        void onFailed(String strUrl);
    }
    public OnFailedListener onFailedListener = null;
    public void setFailedListener(OnFailedListener failedListener) {
        onFailedListener = failedListener;
    }

    /**
     * width and height must be positive or createScaledBitmap throws. round is the corner radius
     * in pixels, and 0 or less keeps square corners.
     */
    public Url2Bitmap(String url, int width, int height, int round) {
        m_strUrl = url;
        m_nImageWidth = width;
        m_nImageHeight = height;
        m_nImageRound = round;
    }

    @Override
    public void run() {
        if(m_strUrl != null && !m_strUrl.equals("")) {

            Bitmap mImage = null;
            BufferedInputStream mStream = null;

            BitmapFactory.Options mOpt = new BitmapFactory.Options();
            mOpt.inSampleSize = 4;

            URLConnection mConn;

            try {

                URL url = new URL(m_strUrl);
                mConn = url.openConnection();
                mConn.connect();
                mStream = new BufferedInputStream(mConn.getInputStream());
                // Returns null when the data is not a decodable image, which leaves mImage null
                // and leads to onFailed below.
                Bitmap mTemp = BitmapFactory.decodeStream(mStream);

                mStream.close();

                // Success

                if (mTemp != null) {
                    // The aspect ratio is not kept, so a 400x300 source stretched to 100x100 is
                    // distorted. Passing true requests filtered scaling.
                    Bitmap mResize = Bitmap.createScaledBitmap(mTemp, m_nImageWidth, m_nImageHeight, true);
                    mTemp.recycle();

                    if(m_bFlagLog) Log.i(DEBUG_TAG, "width : " + m_nImageWidth + ", height : " + m_nImageHeight + ", round : " + m_nImageRound);

                    if(m_nImageRound > 0) {
                        // ARGB_8888 gives an alpha channel, so the corners outside the rounded
                        // rectangle stay transparent.
                        mImage = Bitmap.createBitmap(m_nImageWidth, m_nImageHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(mImage);

                        Paint mPaint = new Paint();
                        Rect mRect = new Rect(0, 0, m_nImageWidth, m_nImageHeight);
                        RectF mRectF = new RectF(mRect);

                        mPaint.setAntiAlias(true);
                        canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
                        // The opaque rounded rectangle is drawn first as a mask. SRC_IN then keeps
                        // the bitmap's pixels only where that mask exists, so swapping the order
                        // would lose the clipping.
                        canvas.drawRoundRect(mRectF, m_nImageRound, m_nImageRound, mPaint);

                        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        canvas.drawBitmap(mResize, mRect, mRect, mPaint);

                        mResize.recycle();
                    }
                    else {
                        // The copy gives a mutable ARGB_8888 bitmap, so both branches hand back
                        // the same config.
                        mImage = mResize.copy(Bitmap.Config.ARGB_8888, true);
                        mResize.recycle();
                    }
                }

            } catch (IOException e) {
                // A malformed URL also lands here, since MalformedURLException is an IOException.
                // The early return keeps the completion block below from reporting a second time.
                // Other runtime exceptions propagate out of run.
                if (onFailedListener != null) onFailedListener.onFailed(m_strUrl);
                if(m_bFlagLog) e.printStackTrace();
                return;
            } finally {
                try {
                    if (mStream != null) mStream.close();
                } catch (IOException e) {
                    if(m_bFlagLog) e.printStackTrace();
                }
            }

            // OnComplete or OnFailed

            if (mImage != null) {
                if (onCompleteListener != null) onCompleteListener.onComplete(m_strUrl, mImage);
            }
            else {
                // Reached when decoding returned null, so no image was built.
                if (onFailedListener != null) onFailedListener.onFailed(m_strUrl);
            }
        }
        else {
            // The listener receives the null or empty URL as it was given.
            if (onFailedListener != null) onFailedListener.onFailed(m_strUrl);
        }
    }

    protected static final String DEBUG_TAG = "*** Url2Bitmap ***";
    protected static boolean m_bFlagLog = false;
}
