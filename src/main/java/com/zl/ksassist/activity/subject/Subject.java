/*
 * An immutable description of one subject: the folder key that prefixes its files, its display
 * name, its local database route and the link its question bank downloads from.
 */
package com.zl.ksassist.activity.subject;

public class Subject {
	private String key;// 科目文件夹
	private String name;
	private String localRoute;// 为空时科目未上线
	private String downlink;

	public Subject(String key, String name, String localRoute, String downlink) {
		this.key = key;
		this.name = name;
		this.localRoute = localRoute;
		this.downlink = downlink;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public String getLocalRoute() {
		return localRoute;
	}

	public String getDownlink() {
		return downlink;
	}
}
