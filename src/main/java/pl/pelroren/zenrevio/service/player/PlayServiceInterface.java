/*
 * Declares the commands a client sends to a bound playback service to control play, position,
 * looping, its notification and its own shutdown; as an IInterface, each call may throw
 * RemoteException when the binder call fails.
 */
package pl.pelroren.zenrevio.service.player;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The calls PlayActivity makes on the bound PlayBackgroundService.
 */
public interface PlayServiceInterface extends IInterface {
	void startToPlay() throws RemoteException;

	void stopToPlay() throws RemoteException;

	void pauseToPlay() throws RemoteException;

	void setCurrentPosition(int progress) throws RemoteException;

	void setPlayLoop(boolean loop) throws RemoteException;

	void showNotification() throws RemoteException;

	void hideNotification() throws RemoteException;

	void stopService() throws RemoteException;
}
