/*
 * A callback that receives a login outcome together with the credentials the attempt used.
 */
package co.zenrevio.android.anchors.login;

public interface OnAnchorsLoginTaskAnswer {
	void answerForLoginTask(AnchorsLoginTaskAnswer loginAnswer, String login, String passwordEncrypted);
}
