/*
 * Reads the newest version record. Missing fields read as empty text, 0 and false, so a missing
 * "ForceUpgrade" never forces an upgrade.
 */
package print.io.beans;

import org.json.JSONObject;

/**
 * The newest app version: {"Version": name shown, "NumberOfVersion": version code,
 * "ForceUpgrade"}.
 */
public class Version {
	private String version;
	private int numberOfVersion;
	private boolean forceUpgrade;

	public Version(JSONObject j) {
		version = j.optString("Version");
		numberOfVersion = j.optInt("NumberOfVersion");
		forceUpgrade = j.optBoolean("ForceUpgrade");
	}

	public String getVersion() {
		return version;
	}

	public int getNumberOfVersion() {
		return numberOfVersion;
	}

	public boolean isForceUpgrade() {
		return forceUpgrade;
	}
}
