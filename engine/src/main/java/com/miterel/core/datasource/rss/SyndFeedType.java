package com.miterel.core.datasource.rss;

/**
 * The feed formats that ROME writes, by ROME's feed type code.
 */
public enum SyndFeedType {

	RSS_090("rss_0.9"), RSS_091N("rss_0.91N"), RSS_091U("rss_0.91U"), RSS_092("rss_0.92"), RSS_093("rss_0.93"),
	RSS_094("rss_0.94"), RSS_10("rss_1.0"), RSS_20("rss_2.0"), ATOM_03("atom_0.3"), ATOM_10("atom_1.0");

	private final String code;

	private SyndFeedType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * @return the type of that code (ignoring case), RSS 2.0 when there is none
	 */
	public static SyndFeedType fromCode(String code) {
		for (SyndFeedType type : values()) {
			if (type.code.equalsIgnoreCase(code)) {
				return type;
			}
		}
		return RSS_20;
	}
}
