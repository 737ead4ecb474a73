/*
 * Callback the add-site dialog invokes after saving or deleting a site.
 */
package com.dortevio.setting;

interface SettingDelegate {
	void loadSiteData(Boolean edit);
}
