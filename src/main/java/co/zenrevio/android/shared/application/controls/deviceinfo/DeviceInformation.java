/*
 * A plain holder for the strings describing this device and installation; each field has a setter,
 * but only the system and application versions can be read back through this class.
 */
package co.zenrevio.android.shared.application.controls.deviceinfo;

/**
 * What DeviceInformationController finds out about this device and installation.
 */
public class DeviceInformation {
	/**
	 * Fields start null and stay null until set, and the setters store the value without any
	 * check.
	 */
	private String installationId;
	private String deviceId;
	private String deviceType;
	private String deviceName;
	private String systemVersion;
	private String deviceModel;
	private String deviceLanguage;
	private String applicationVersion;

	public void setInstallationId(String installationId) {
		this.installationId = installationId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public void setDeviceLanguage(String deviceLanguage) {
		this.deviceLanguage = deviceLanguage;
	}

	public String getApplicationVersion() {
		return applicationVersion;
	}

	public void setApplicationVersion(String applicationVersion) {
		this.applicationVersion = applicationVersion;
	}
}
