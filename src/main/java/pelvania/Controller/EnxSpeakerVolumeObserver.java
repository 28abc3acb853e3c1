/*
 * Declares two parameterless callbacks for speaker muted and unmuted states.
 */
package pelvania.Controller;

public interface EnxSpeakerVolumeObserver{

      public void onSpeakerMuted();
      public void onSpeakerUnmuted();

}
