/*
 * Holds shared values for the MySQL services: status strings, the default organization ID, string
 * keys, role names and two enums. ACTIVE_STATUS is bound as a query parameter by the ACT patient
 * and merge criteria services. RALVABEX_ORG_ID is the org whose criteria serve as defaults.
 * RULE_TYPE maps each constant to a stored description string, and DTO_TYPE maps each constant to
 * an entity name and class.
 */
package com.ralvabex.dao.mysql.service;

import com.ralvabex.dao.mysql.entity.MedicalEntity;
import com.ralvabex.dao.mysql.entity.PatientContact;
import com.ralvabex.dao.mysql.entity.PatientIds;
import com.ralvabex.dao.mysql.entity.Patients;

import java.util.List;

public class MySqlDataConstants {

	/**
	 * ACTIVE_STATUS, INACTIVE_STATUS and RALVABEX_ORG_ID are not final, so an assignment anywhere
	 * changes the value every later reader sees.
	 */
	public static String ACTIVE_STATUS = "active";
	public static String INACTIVE_STATUS = "inactive";
	public static final String PENDING_STATUS = "pending";
	public static final String ACCEPTED = "accepted";
	/**
	 * Org ID whose merge criteria loadOrgMergeCriteria returns when an org has none of its own.
	 */
	public static Long RALVABEX_ORG_ID = 1L;

	/**
	 * Plain string keys; only their text is defined here, so renaming one changes every lookup
	 * that uses it.
	 */
	public static final String PATIENT_DATASRC_KEY = "patient_datastore_folder";
	public static final String DOCUMENT_DATASRC_KEY = "afs_datastore_folder";
	public static final String TRACE_DATASRC_KEY = "trace_datastore_folder";
	public static final String SUMMARY_DATASRC_KEY = "summary_datastore_folder";
	public static final String EVENT_DATASRC_KEY = "event_datastore_folder";
	public static final String SEQUENCE_STORE_DATASRC_KEY = "sequence_store_datastore_folder";
	public static final String WORK_DATASRC_KEY = "work_datastore_folder";

	public static final String PRIMARY_ASSIGN_AUTHORITY_KEY = "primary_assign_authority";

	public static final String ADMIN_ROLE = "RalvabexAdmin";
	public static final String ORG_ADMIN = "RalvabexOrgAdmin";
	public static final String PHYSICIAN_ROLE = "RalvabexPhysician";
	public static final String EMBEDDED_END_ROLE = "RalvabexEmbeddedEndUser";
	public static final String EMBEDDED_ROLE = "RalvabexEmbeddedUser";
	public static final String HCCADMIN_ROLE = "hccAdmin";
	public static final String HCCUSER_ROLE = "hccUser";
	public static final String HCC_ENABLED = "HCC_ENABLED";
    public static final String PAYPAL_ECOMM_PARTNER = "Paypal";

	/**
	 * Most descriptions differ from the constant names, e.g. PHI gives "ALL_CHECKED_PHI", so
	 * name() and getDescription() cannot be swapped.
	 */
	public enum RULE_TYPE{
		PHI{
			@Override
			public String getDescription(){
				return "ALL_CHECKED_PHI";
			}
		}
		,AUTOMERGE{
			@Override
			public String getDescription(){
				return "AUTO_MERGE";
			}
		},
		AUTOSUGGEST{
			@Override
			public String getDescription(){
				return "AUTO_SUGGEST";
			}			
		},
		DEMOGRAPHIC{
			@Override
			public String getDescription(){
				return "DEMOGRAPHIC";
			}
		},
		FILEDEUPLICATION{
			@Override
			public String getDescription(){
				return "FILE_DEDUPLICATOR";
			}
		},
		SORTORDER{
			@Override
			public String getDescription(){
				return "SORT_ORDER";
			}
		},
		MERGEDRECSORTORDER{
			@Override
			public String getDescription(){
				return "MERGEDRECS_SORT_ORDER";
			}
		};
		
		/**
		 * Each constant overrides this with a fixed string.
		 */
		public abstract String getDescription();
	}
	
	/**
	 * Each constant gives the simple name of its entity class together with the class itself, e.g.
	 * PATIENTIDS gives "PatientIds" and PatientIds.class.
	 */
	public enum DTO_TYPE{
		PATIENT{
			@Override
			public String getDtoName() {
				return "Patients";
			}

			@Override
			public Class<Patients> getDtoClass() {
				return Patients.class;
			}

			// All three constants return null here and from getHistoryDispCols, so callers must
			// handle null rather than an empty list.
			@Override
			public List<String> getDateColumnNames() {
				return null;
			}

			@Override
			public List<String> getHistoryDispCols() {
				return null;
			}
		}
		,PATIENTIDS{
			@Override
			public String getDtoName() {
				return "PatientIds";
			}

			@Override
			public Class<PatientIds> getDtoClass() {
				return PatientIds.class;
			}

			@Override
			public List<String> getDateColumnNames() {
				return null;
			}

			@Override
			public List<String> getHistoryDispCols() {
				return null;
			}
		}
		,PATIENTCONTACT{
			@Override
			public String getDtoName() {
				return "PatientContact";
			}

			@Override
			public Class<PatientContact> getDtoClass() {
				return PatientContact.class;
			}

			@Override
			public List<String> getDateColumnNames() {
				return null;
			}

			@Override
			public List<String> getHistoryDispCols() {
				return null;
			}
		};
		
		
		public abstract String getDtoName();
		/**
		 * Bounded by MedicalEntity, so every returned class is a MedicalEntity subtype.
		 */
		public abstract Class<? extends MedicalEntity> getDtoClass();
		public abstract List<String> getDateColumnNames();
		public abstract List<String> getHistoryDispCols();
	}

}
