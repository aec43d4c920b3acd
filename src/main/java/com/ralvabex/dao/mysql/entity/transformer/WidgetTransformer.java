/*
 * Declares the conversions from a domain Patient or one of its parts into persistence entities:
 * MedicalEntity lists, optionally per organization, a single MedicalEntity, and a Patients row.
 */
package com.ralvabex.dao.mysql.entity.transformer;

import com.ralvabex.dao.mysql.entity.MedicalEntity;
import com.ralvabex.dao.mysql.entity.Patients;
import com.ralvabex.model.patient.BaseObject;
import com.ralvabex.model.patient.Patient;

import java.util.List;

public  interface WidgetTransformer {

	public  List<MedicalEntity> transformList(Patient o) throws Exception;
	public   List<MedicalEntity> transformList(Patient o, Long userOrgId) throws Exception;
	public  MedicalEntity transformEntity(BaseObject o, Patient p)  throws Exception;
	public Patients transformPatient(Patient o) throws Exception;
}
