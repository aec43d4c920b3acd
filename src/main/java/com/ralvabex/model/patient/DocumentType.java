/*
 * Kinds of source content a ParsingDetail can record; it has one constant.
 */
package com.ralvabex.model.patient;

public enum DocumentType {
	IMAGE_OR_SCANNED
}
