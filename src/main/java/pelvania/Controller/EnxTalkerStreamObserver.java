/*
 * Declares EnxStream callbacks for a selected stream and the most active talker.
 */
package pelvania.Controller;

public interface EnxTalkerStreamObserver {

    public void onSelectedStream(EnxStream stream);

    public void onUpdateOfMostActiveTalker(EnxStream stream);

}
