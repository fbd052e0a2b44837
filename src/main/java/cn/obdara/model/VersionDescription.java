/*
 * Carries a version name and its description text as Gson sets them. Either one stays null when
 * the answer lacks its key.
 */
package cn.obdara.model;

/**
 * Answer of version.php, read by plain Gson with no annotations, so the JSON keys are the field
 * names: {"versionName":..,"versionDescription":..}.
 */
public class VersionDescription extends BaseModel {
	private String	versionName;
	private String	versionDescription;

	public String getVersionName() {
		return versionName;
	}

	public String getVersionDescription() {
		return versionDescription;
	}
}
