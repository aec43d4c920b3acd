/*
 * Document record with a title, a Joda DateTime date and its contents, on top of the BaseObject
 * fields.
 */
package com.ralvabex.model.patient;

import org.joda.time.DateTime;

public class Document extends BaseObject {
	private String documentTitle;
	private DateTime documentDate;
	private String documentContents;
	/**
	 * documentContents and stringContent are separate fields; nothing in this class keeps them in
	 * step.
	 */
	private String stringContent;

	public String getDocumentTitle() {
		return documentTitle;
	}

	public void setDocumentTitle(String documentTitle) {
		this.documentTitle = documentTitle;
	}

	public DateTime getDocumentDate() {
		return documentDate;
	}

	public void setDocumentDate(DateTime documentDate) {
		this.documentDate = documentDate;
	}

	public String getDocumentContents() {
		return documentContents;
	}

	public void setDocumentContents(String documentContents) {
		this.documentContents = documentContents;
	}

	public String getStringContent() {
		return stringContent;
	}

	public void setStringContent(String stringContent) {
		this.stringContent = stringContent;
	}
}
