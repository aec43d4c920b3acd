package com.ralvabex.dao.merge;

import com.ralvabex.model.patient.BaseObject;
import com.ralvabex.model.patient.ExternalID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Collects base objects in first-added order. An object with the internal UUID or the original id
 * of one added before stands for the same thing: it is not kept, its metadata is merged into the
 * first one's (whose values win), and its UUID then maps to the first one. Nulls are skipped.
 */
public class MappedBaseObjectMerger {
	private List<BaseObject> objects = new ArrayList<BaseObject>();
	private Map<UUID, BaseObject> objectsByUUID = new HashMap<UUID, BaseObject>();
	private Map<ExternalID, BaseObject> objectsByOriginalId = new HashMap<ExternalID, BaseObject>();

	public void addBaseObject(BaseObject object) {
		if (object == null) {
			return;
		}
		BaseObject kept = objectsByUUID.get(object.getInternalUUID());
		if (kept == null) {
			kept = objectsByOriginalId.get(object.getOriginalId());
		}
		if (kept == null) {
			kept = object;
			objects.add(object);
		} else {
			kept.setMetadata(MergeHelper.mergeStringMap(kept.getMetadata(), object.getMetadata()));
		}
		if (object.getInternalUUID() != null) {
			objectsByUUID.put(object.getInternalUUID(), kept);
		}
		if (object.getOriginalId() != null) {
			objectsByOriginalId.put(object.getOriginalId(), kept);
		}
	}

	public void addBaseObjects(Iterable<? extends BaseObject> objects) {
		for (BaseObject object : objects) {
			addBaseObject(object);
		}
	}

	public List<BaseObject> getBaseObjects() {
		return objects;
	}

	public BaseObject getBaseObjectByUUID(UUID internalUUID) {
		return objectsByUUID.get(internalUUID);
	}
}
