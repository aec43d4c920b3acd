package com.ralvabex.model.patient;

import java.util.Objects;

/**
 * Equal when id and assigning authority are equal, so sets and the summary mergers keep one copy.
 */
public class ExternalID {
	private String id;
	private String assignAuthority;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAssignAuthority() {
		return assignAuthority;
	}

	public void setAssignAuthority(String assignAuthority) {
		this.assignAuthority = assignAuthority;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ExternalID && Objects.equals(id, ((ExternalID) o).id)
				&& Objects.equals(assignAuthority, ((ExternalID) o).assignAuthority);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, assignAuthority);
	}
}
