/*
 * Plain holder for an app update notice with app name, update and must flags kept as strings,
 * content lines, version and link, each stored and returned as given.
 */
package com.talvetra.gamesdk.bean;

public class UpdateInfo {
		private String appName;
		private String update;
		/**
		 * Kept as a raw string; nothing here parses it into a boolean.
		 */
		private String must;
		/**
		 * Unlike the user beans, the getter gives back null when content was never set, and the
		 * array itself otherwise.
		 */
		private String content[];
		private String version;
		private String link;
		
		public String getAppName() {
			return appName;
		}
		public void setAppName(String appName) {
			this.appName = appName;
		}
		public String getUpdate() {
			return update;
		}
		public void setUpdate(String update) {
			this.update = update;
		}
		public String getMust() {
			return must;
		}
		public void setMust(String must) {
			this.must = must;
		}
		public String[] getContent() {
			return content;
		}
		public void setContent(String[] content) {
			this.content = content;
		}
		public String getVersion() {
			return version;
		}
		public void setVersion(String version) {
			this.version = version;
		}
		public String getLink() {
			return link;
		}
		public void setLink(String link) {
			this.link = link;
		}
		@Override
		public String toString() {
			// appName is not printed; content is appended as the array object itself.
			return "UpdateInfo [update=" + update + ", must=" + must
					+ ", content=" + content + ", version=" + version + ", link="
					+ link + "]";
		}
		
		
}
