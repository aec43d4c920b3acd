/*
 * Encounter record naming one primary clinical actor and any number of supplementary ones by UUID.
 */
package com.ralvabex.model.patient;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Encounter extends BaseObject {
	private UUID primaryClinicalActorId;
	/**
	 * There is no setter, so IDs are added through the returned list; Patient.getClinicalActorById
	 * resolves one by comparing it with each actor's internalUUID.
	 */
	private List<UUID> supplementaryClinicalActorIds = new ArrayList<UUID>();

	public UUID getPrimaryClinicalActorId() {
		return primaryClinicalActorId;
	}

	public void setPrimaryClinicalActorId(UUID primaryClinicalActorId) {
		this.primaryClinicalActorId = primaryClinicalActorId;
	}

	public List<UUID> getSupplementaryClinicalActorIds() {
		return supplementaryClinicalActorIds;
	}
}
