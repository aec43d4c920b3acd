// Library example: what the rest of the system does before the command-line tools are used.
// Run (after mvn package and services/start.sh):
//   java -cp "target/classes:target/dependency/*" examples/LibraryExample.java [orgId]
import com.ralvabex.dao.admin.AdminDAO;
import com.ralvabex.dao.customerproperties.CustomerProperties;
import com.ralvabex.dao.mysql.service.MySqlDataConstants;
import com.ralvabex.dao.mysql.service.deprecated.OrgConfigurationService;
import com.ralvabex.dao.patient.PatientDAO;
import com.ralvabex.dao.patient.PatientUtility;
import com.ralvabex.dao.trace.DocumentTraceDAO;
import com.ralvabex.datasource.cassandra.CqlCache;
import com.ralvabex.datasource.cassandra.CqlCrud;
import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.trace.DocumentEntry;
import com.ralvabex.model.trace.DocumentTrace;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class LibraryExample {

	public static void main(String[] args) throws Exception
	{
		// With no argument the example works on org 10; the id must parse as a long, or
		// Long.valueOf on the next lines throws NumberFormatException.
		String orgId = args.length > 0 ? args[0] : "10";
		String activityCF = "apx_cfActivity";
		String linkCF = "apx_cfLink";

		// 1. the org's table names
		OrgConfigurationService orgs = new OrgConfigurationService();
		// Each org gets four data source properties whose table names carry the org id, e.g.
		// "patient_10", "trace_10", "summary_10" and "work_10" for org 10.
		orgs.setOrgProperty(Long.valueOf(orgId), MySqlDataConstants.PATIENT_DATASRC_KEY, "patient_" + orgId);
		orgs.setOrgProperty(Long.valueOf(orgId), MySqlDataConstants.TRACE_DATASRC_KEY, "trace_" + orgId);
		orgs.setOrgProperty(Long.valueOf(orgId), MySqlDataConstants.SUMMARY_DATASRC_KEY, "summary_" + orgId);
		orgs.setOrgProperty(Long.valueOf(orgId), MySqlDataConstants.WORK_DATASRC_KEY, "work_" + orgId);

		// 2. the org's tables, and the shared activity and link tables
		CqlCrud cqlCrud = new CqlCrud();
		// CustomerProperties reads the active org properties from MySQL once, in its constructor,
		// so it has to be made after step 1; made earlier, its snapshot would lack this org's
		// table names, and its getters throw for a missing org or property.
		CustomerProperties customerProperties = new CustomerProperties();
		AdminDAO admin = new AdminDAO();
		admin.setCqlCrud(cqlCrud);
		admin.setCustomerProperties(customerProperties);
		// Each create call's result is printed, labelled as whether that table was created.
		System.out.println("patient table created: " + admin.createSchema(orgId));
		System.out.println("trace table created: " + admin.createTraceSchema(orgId));
		System.out.println("summary table created: " + admin.createSummarySchema(orgId));
		System.out.println("work table created: " + admin.createWorkSchema(orgId));
		// Unlike the four tables above, the activity and link tables carry no org id and are
		// shared by all orgs.
		cqlCrud.createTable(activityCF);
		cqlCrud.createTable(linkCF);

		// 3. partial patients of two documents, linked to one patient
		CqlCache cqlCache = new CqlCache();
		// The DAOs below share this one CqlCrud, directly and through the cache, so they all write
		// through the same connection.
		cqlCache.setCqlCrud(cqlCrud);
		PatientDAO patientDAO = new PatientDAO();
		patientDAO.setCqlCrud(cqlCrud);
		patientDAO.setCqlCache(cqlCache);
		patientDAO.setActivityCF(activityCF);
		patientDAO.setLinkCF(linkCF);
		patientDAO.setCustomerProperties(customerProperties);
		// For org 10 this gives "AUTHMRN-10_ppk", which the loop uses for both documents.
		String partialPatientKey = PatientUtility.getPatientKey("AUTH", "MRN-" + orgId);
		List<UUID> docUUIDs = Arrays.asList(UUID.randomUUID(), UUID.randomUUID());
		String partRowKey = null;
		// One partial patient is made per document; each has metadata naming its document and a
		// distinct document UUID.
		for (int i = 0; i < docUUIDs.size(); i++)
		{
			Patient apo = new Patient();
			apo.setMetadata(new HashMap<String, String>());
			apo.getMetadata().put("document", "doc-" + i);
			// Only the last returned row key is kept, and the two calls after the loop use it.
			partRowKey = patientDAO.createPartialPatient(partialPatientKey, "doc-" + i, "hash-" + docUUIDs.get(i), docUUIDs.get(i), apo, orgId);
		}
		UUID patientUUID = patientDAO.createPatientUUID(null, partRowKey, orgId);
		// Links the new patient UUID to the partial patient of both documents.
		patientDAO.linkPartialPatient(patientUUID, docUUIDs, partRowKey, orgId);

		// 4. a document entry and a trace
		long now = System.currentTimeMillis();
		DocumentTraceDAO traceDAO = new DocumentTraceDAO();
		traceDAO.setCqlCrud(cqlCrud);
		traceDAO.setCqlCache(cqlCache);
		traceDAO.setActivityCF(activityCF);
		traceDAO.setLinkCF(linkCF);
		traceDAO.setCustomerProperties(customerProperties);
		DocumentEntry entry = new DocumentEntry();
		entry.setDocumentUUID(docUUIDs.get(0));
		entry.setDocumentHash("hash-" + docUUIDs.get(0));
		entry.setDocumentId("doc-0");
		entry.setTimeInMillis(now);
		// The entry and the trace are both keyed by the first document's UUID.
		traceDAO.createDocumentEntry(entry, orgId);
		DocumentTrace trace = new DocumentTrace();
		trace.setDocumentUUID(docUUIDs.get(0));
		trace.setProcessName("parser");
		trace.setTimeInMillis(now);
		traceDAO.createDocumentTrace(trace, orgId);

		// 5. what the tools can read
		System.out.println("orgId             " + orgId);
		System.out.println("partialPatientKey " + partRowKey);
		System.out.println("externalID        MRN-" + orgId + " (assignAuthority AUTH)");
		System.out.println("patientUUID       " + patientUUID);
		System.out.println("documentUUIDs     " + docUUIDs.get(0) + " " + docUUIDs.get(1));
		// The patient is read back by its UUID, and its metadata is printed.
		System.out.println("merged patient    " + patientDAO.getPatient(patientUUID, orgId).getMetadata());
		System.out.println("time              " + now);
		// Exits the JVM even if threads started by the libraries are still running.
		System.exit(0);
	}
}
