/*
 * Clinical actor record; Patient looks these up by internalUUID.
 */
package com.ralvabex.model.patient;

public class ClinicalActor extends BaseObject {
}
