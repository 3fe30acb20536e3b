/*
 * Immutable holder for the url that GetSharePointTask requests.
 */
package com.mobcent.share.model;

public class SharePointsModel {
	public final String url;

	public SharePointsModel(String url) {
		this.url = url;
	}
}
