/*
 * Gson target of the config reply. The More tab reads getData().getSetting() to build its entries.
 */
package com.evnotra.freezing.entity;

import java.util.List;

/**
 * Reply of the common config call. data.setting lists the entries of the "More" tab.
 */
public class Config {
	/**
	 * Null when the reply has no data object.
	 */
	private DataEntity data;

	public DataEntity getData() {
		return data;
	}

	public static class DataEntity {
		private List<SettingEntity> setting;

		public List<SettingEntity> getSetting() {
			return setting;
		}

		/**
		 * One entry: its name, icon url and the page url it opens.
		 */
		public static class SettingEntity {
			private String name;
			private String icon;
			private String url;

			public String getName() {
				return name;
			}

			public String getIcon() {
				return icon;
			}

			public String getUrl() {
				return url;
			}
		}
	}
}
