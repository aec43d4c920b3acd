/*
 * Names the five kinds of key a partial patient or document can be found by.
 */
package com.ralvabex.dao;

public class Constants {

	public enum KeyType {
		partialPatientKey, partialPatientKeyHash, documentHash, documentId, documentUUID
	}
}
