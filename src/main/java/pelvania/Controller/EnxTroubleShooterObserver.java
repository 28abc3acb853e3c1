/*
 * Declares the four JSONObject callbacks EnxRtc uses to report pre-call diagnosis failure, stop,
 * completion and progress status.
 */
package pelvania.Controller;

import org.json.JSONObject;

public interface EnxTroubleShooterObserver {
    public void onClientDiagnosisFailed(JSONObject msg);
    public void onClientDiagnosisStopped(JSONObject msg);
    public void onClientDiagnosisFinished(JSONObject msg);
    public void onClientDiagnosisStatus(JSONObject msg);

}
