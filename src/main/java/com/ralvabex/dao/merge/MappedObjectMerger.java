package com.ralvabex.dao.merge;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collects objects in first-added order, keeping one copy of equal objects and skipping nulls.
 */
public class MappedObjectMerger {
	private Set<Object> objects = new LinkedHashSet<Object>();

	public void addObject(Object object) {
		if (object != null) {
			objects.add(object);
		}
	}

	public void addObjects(Iterable<?> objects) {
		for (Object object : objects) {
			addObject(object);
		}
	}

	public Collection<Object> getObjects() {
		return objects;
	}
}
