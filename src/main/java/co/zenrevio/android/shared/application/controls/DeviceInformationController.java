/*
 * Gathers identifiers and build details into one DeviceInformation held by a static instance. init
 * must run with a non-null Context before get returns anything. SettingsController must already be
 * usable, because the installation id is read from and saved there. The installation id is a
 * random UUID made on first run and reused later. The device id is ANDROID_ID, falling back to the
 * installation id when the platform returns null.
 */
package co.zenrevio.android.shared.application.controls;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import co.zenrevio.android.shared.application.controls.deviceinfo.DeviceInformation;
import co.zenrevio.android.shared.application.controls.settings.SettingsController;

import java.util.Locale;
import java.util.UUID;

public final class DeviceInformationController {
	
	private Context owner;
	
	private DeviceInformation deviceInformation;
	
	public DeviceInformation getDeviceInformation() {
		return this.deviceInformation;
	}
	
	private static DeviceInformationController instance;
	
	public static void init(Context context) {
		DeviceInformationController.instance = new DeviceInformationController(context);
	}
	
	protected DeviceInformationController(Context context) {
		// Fails at once because the context is needed later for the content resolver and the
		// package manager.
		if (context == null) {
			throw new NullPointerException();
		}
		
		this.owner = context;
		this.deviceInformation = new DeviceInformation();
		
		// Set values
		this.deviceInformation.setInstallationId(this.initInstallationId());
		this.deviceInformation.setDeviceId(this.initDeviceId());
		this.deviceInformation.setDeviceType("Android");
		this.deviceInformation.setDeviceName(Build.DEVICE);
		this.deviceInformation.setSystemVersion(Build.VERSION.RELEASE);
		this.deviceInformation.setDeviceModel(Build.MODEL);
		this.deviceInformation.setDeviceLanguage(Locale.getDefault().getDisplayLanguage());
		// If the package lookup throws, the stack trace is printed and construction still
		// completes.
		try {
			this.deviceInformation.setApplicationVersion(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			this.deviceInformation.setApplicationVersion(Integer.toString( context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public static DeviceInformationController get() {
		return DeviceInformationController.instance;
	}
	
	/**
	 * When ANDROID_ID is null, device id and installation id end up equal, since the UUID was
	 * already saved by the earlier call.
	 */
	private String initDeviceId() {
		String toReturn = Settings.Secure.getString(this.owner.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (toReturn == null) {
			toReturn = this.initInstallationId();
		}
		return toReturn;
	}
	
	private String initInstallationId() {
		String toReturn = SettingsController.get().getInstallationId();
		// Generated once and saved, so later launches report the same id.
		if (toReturn == null) {
			toReturn = UUID.randomUUID().toString();
			SettingsController.get().setInstallationId(toReturn);
		}
		return toReturn;
	}
	
}
