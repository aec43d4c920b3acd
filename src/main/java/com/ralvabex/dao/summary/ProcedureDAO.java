/*
 * Supplies the procedure-specific hooks of the summary template: a row-key prefix, and one summary
 * per patient that carries only the procedures.
 */
package com.ralvabex.dao.summary;

import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.patient.Procedure;

import java.util.ArrayList;
import java.util.List;

public class ProcedureDAO  extends SummaryDAO {


	@Override
	protected String getPrefix() {
		// Every row key built by the base class starts with this prefix, e.g. "procedure_"
		// followed by the patient UUID.
		return "procedure_";
	}


	@Override
	protected List<KeyAndAPO> buildSummaries(Patient APO) {
		Patient transformedAPO = transform(APO);
		KeyAndAPO keyAndAPO = new KeyAndAPO(transformedAPO);
		List<KeyAndAPO> keyAndAPOList = new ArrayList<KeyAndAPO>();
		// The single entry is added even when transform returned null; addSummaries skips entries
		// whose APO is null.
		keyAndAPOList.add(keyAndAPO);
		return keyAndAPOList;
	}

		
	/*
	 * Helper methods
	 */
	private Patient transform(Patient APO) {
		// first check that APO is not null
		if (APO == null) {
			return null;
		}

		Patient transformedAPO = new Patient();
		List<Procedure> procedures = APO.getProcedures();
		if (procedures == null || procedures.isEmpty()) {
			// With no procedures there is nothing to summarize, so nothing gets saved.
			return null;
		}
		transformedAPO.setProcedures(procedures);
		return transformedAPO;
	}

}
