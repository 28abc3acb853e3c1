/*
 * Bridges a WebView page and the app. Page script can pull the latest camera frame as a JPEG data
 * URL, and it pushes face-analysis results back; these are forwarded to the observer only for
 * kinds switched on in the room's facialExpressionMap. convertYuvToJpeg turns an NV21 preview
 * frame into a scaled, rotated JPEG encoded as base64. Frames and rotation come from shared fields
 * in EnxConstant.
 */
package pelvania.Controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.webkit.JavascriptInterface;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class EnxWebAppInterface {
    private Context mContext;
    HashMap<String, Boolean> facialExpressionMap;
    private EnxFacialExpressionObserver mEnxFacialExpressionObserver;


    /**
     * Instantiate the interface and set the context
     */
    public EnxWebAppInterface(Context context, EnxFacialExpressionObserver enxFacialExpressionObserver, EnxRoom enxRoom) {

        mContext = context;
        mEnxFacialExpressionObserver = enxFacialExpressionObserver;
        // Shares the room's map object, so flags the room changes later are seen here.
        facialExpressionMap= enxRoom.facialExpressionMap;
    }

    /**
     * Returns the latest frame as a base64 JPEG data URL, or an empty string if none.
     */
    @JavascriptInterface
    public String getFrameFromApp(int value) {

        // g_data is sent as it is, so it must already hold JPEG bytes for the data URL prefix to
        // fit; g_flag is set to true each time a frame is returned.
        if(EnxConstant.g_data != null) {
            String base64data = EnxBase64.encode(EnxConstant.g_data);
            EnxConstant.g_flag = true;
            return "data:image/jpeg;base64," + base64data;
        } else {
            return "";
        }
    }

    /**
     * onDataFromMphSdk from Frame
     */
    @JavascriptInterface
    public void onDataFromMphSdk(String aFaceDetails, String buffer) {

        // Each label maps to one key in facialExpressionMap and one observer method. A result goes
        // out only when buffer is non-null, the key is present and true, and an observer exists.
        // Example: ("EMOTION", data) with {"Emotion": true} calls onFaceEmotionData, while an
        // absent or false key does nothing. Labels match case-sensitively, and unknown labels are
        // dropped.
        if (aFaceDetails.equals("AGE") && buffer != null )  {

            // The null check comes first because comparing a missing key with true would unbox
            // null and throw.
            if(facialExpressionMap.get("Age") != null && facialExpressionMap.get("Age") == true) {

                if (mEnxFacialExpressionObserver != null)
                    mEnxFacialExpressionObserver.onFaceAgeData(aFaceDetails, buffer);
            }

        }else if(aFaceDetails.equals("GENDER") &&  buffer != null ) {

            if(facialExpressionMap.get("Gender") != null && facialExpressionMap.get("Gender") == true) {

                if (mEnxFacialExpressionObserver != null)
                    mEnxFacialExpressionObserver.onFaceGenderData(aFaceDetails, buffer);
            }
        }else if(aFaceDetails.equals("ATTENTION") &&  buffer != null ) {

            if(facialExpressionMap.get("Attention") != null && facialExpressionMap.get("Attention") == true) {

                if (mEnxFacialExpressionObserver != null)
                    mEnxFacialExpressionObserver.onFaceAttentionData(aFaceDetails,buffer);
            }

        }else if(aFaceDetails.equals("POSE") &&  buffer != null ) {

            if(facialExpressionMap.get("Pose") != null && facialExpressionMap.get("Pose") == true) {

                if (mEnxFacialExpressionObserver != null)
                    mEnxFacialExpressionObserver.onFacePoseData(aFaceDetails,buffer);
            }

        }else if(aFaceDetails.equals("AROUSAL_VALENCE") &&  buffer != null ) {

            if(facialExpressionMap.get("ArousalValence") != null && facialExpressionMap.get("ArousalValence") == true) {

                if (mEnxFacialExpressionObserver != null)
                    mEnxFacialExpressionObserver.onFaceArousalValenceData(aFaceDetails,buffer);
            }

        }else if(aFaceDetails.equals("FEATURES") &&  buffer != null ) {

            if(facialExpressionMap.get("Features") != null && facialExpressionMap.get("Features") == true) {

                if (mEnxFacialExpressionObserver != null)
                    mEnxFacialExpressionObserver.onFaceFeatureData(aFaceDetails,buffer);
            }

        }else if(aFaceDetails.equals("EMOTION") &&  buffer != null ) {

            if(facialExpressionMap.get("Emotion") != null && facialExpressionMap.get("Emotion") == true) {

                if (mEnxFacialExpressionObserver != null)
                    mEnxFacialExpressionObserver.onFaceEmotionData(aFaceDetails,buffer);
            }

        }else if(aFaceDetails.equals("DETECTOR") &&  buffer != null ) {

            if(facialExpressionMap.get("Detector") != null && facialExpressionMap.get("Detector") == true) {

                if (mEnxFacialExpressionObserver != null)
                    mEnxFacialExpressionObserver.onFaceDetectorData(aFaceDetails,buffer);
            }

        }else if(aFaceDetails.equals("WISH") &&  buffer != null ) {

            if(facialExpressionMap.get("Wish") != null && facialExpressionMap.get("Wish") == true) {

                if (mEnxFacialExpressionObserver != null)
                    mEnxFacialExpressionObserver.onFaceWishData(aFaceDetails,buffer);
            }

        }
    }

    /**
     * Convert  Yuv to Jpeg Frame
     */
    public String convertYuvToJpeg(byte[] data, Camera cam, int maxSize){
        // The byte array is read as NV21 at the camera's current preview size, so its length must
        // match that size.
        YuvImage image = new YuvImage(data, ImageFormat.NV21, cam.getParameters().getPreviewSize().width, cam.getParameters().getPreviewSize().height, null);

        float ratio = 1;
        float width = 0, height = 0;
        int w = cam.getParameters().getPreviewSize().width;
        int h = cam.getParameters().getPreviewSize().height;

        // The ratio is the long side over the short side, and it stays 1 if either side is 0.
        if (w > 0 && h > 0) { // just in case
            if (w > h) {
                ratio = (float) w / h;
            } else {
                ratio = (float) h / w;
            }
        }
        // Output width is maxSize and the height follows from the ratio. Example: a 1280x720
        // preview with maxSize 640 gives ratio 1.78 and a 640x360 image.
        width = maxSize;
        height = width / ratio;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 50;
        // The first pass compresses the full frame at quality 50 so BitmapFactory can decode it
        // into a Bitmap.
        image.compressToJpeg(new Rect(0, 0, w, h), quality, baos);
        byte[] imageBytes = baos.toByteArray();

        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        Matrix matrix = new Matrix();
        matrix.postRotate(EnxConstant.g_rotation);

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);

        // Rotation by g_rotation is applied after scaling, so at 90 degrees the 640x360 example
        // comes out as 360x640.
        Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The final image is re-encoded at quality 100 before base64 encoding, with no data URL
        // prefix.
        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        return  EnxBase64.encode(outputStream.toByteArray());
    }

}
