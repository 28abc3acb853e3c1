/*
 * Nine callbacks for face-analysis results, each taking two strings, a details text and a buffer;
 * EnxRoom passes this observer to EnxWebAppInterface, the bridge that its face-analysis page
 * calls.
 */
package pelvania.Controller;

public interface EnxFacialExpressionObserver {
    void onFaceAgeData(String aFaceDetails, String buffer);

    void onFaceGenderData(String aFaceDetails, String buffer);

    void onFaceAttentionData(String aFaceDetails, String buffer);

    void onFacePoseData(String aFaceDetails, String buffer);

    void onFaceArousalValenceData(String aFaceDetails, String buffer);

    void onFaceFeatureData(String aFaceDetails, String buffer);

    void onFaceEmotionData(String aFaceDetails, String buffer);

    void onFaceDetectorData(String aFaceDetails, String buffer);

    void onFaceWishData(String aFaceDetails, String buffer);
}
