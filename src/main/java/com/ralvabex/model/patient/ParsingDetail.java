/*
 * Parsing record that adds the DocumentType of its content source; Patient finds one by
 * parsingDetailsId.
 */
package com.ralvabex.model.patient;

public class ParsingDetail extends BaseObject {
	private DocumentType contentSourceDocumentType;

	public DocumentType getContentSourceDocumentType() {
		return contentSourceDocumentType;
	}

	public void setContentSourceDocumentType(DocumentType contentSourceDocumentType) {
		this.contentSourceDocumentType = contentSourceDocumentType;
	}
}
