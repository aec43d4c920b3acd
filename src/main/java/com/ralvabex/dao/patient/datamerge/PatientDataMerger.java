/*
 * Folds an existing patient record into a new one by running a fixed chain of reconcilers, each
 * reading one kind of data from existingP and writing it into newP. No result is returned, so
 * callers read the merged record from newP afterwards. The reconcilers share no state beyond the
 * two Patient objects, and each is created fresh for this one call. An exception from any
 * reconciler ends the chain: the reconcilers after it never run, and newP keeps only what the
 * earlier ones added.
 */
package com.ralvabex.dao.patient.datamerge;

import com.ralvabex.dao.patient.datamerge.reconciler.manager.AdminReconciler;
import com.ralvabex.dao.patient.datamerge.reconciler.manager.AllergyReconciler;
import com.ralvabex.dao.patient.datamerge.reconciler.manager.BioMetricValueReconciler;
import com.ralvabex.dao.patient.datamerge.reconciler.manager.CareSiteReconciler;
import com.ralvabex.dao.patient.datamerge.reconciler.manager.ClinicalActorReconciler;
import com.ralvabex.dao.patient.datamerge.reconciler.manager.DemographicReconciler;
import com.ralvabex.dao.patient.datamerge.reconciler.manager.DocumentReconciler;
import com.ralvabex.dao.patient.datamerge.reconciler.manager.EncounterReconciler;
import com.ralvabex.dao.patient.datamerge.reconciler.manager.EventReconciler;
import com.ralvabex.dao.patient.datamerge.reconciler.manager.FamilyHistoryReconciler;
import com.ralvabex.dao.patient.datamerge.reconciler.manager.LabResultReconciler;
import com.ralvabex.dao.patient.datamerge.reconciler.manager.ParsingDetailReconciler;
import com.ralvabex.dao.patient.datamerge.reconciler.manager.PrescriptionReconciler;
import com.ralvabex.dao.patient.datamerge.reconciler.manager.ProblemReconciler;
import com.ralvabex.dao.patient.datamerge.reconciler.manager.ProcedureReconciler;
import com.ralvabex.dao.patient.datamerge.reconciler.manager.SocialHistoryReconciler;
import com.ralvabex.dao.patient.datamerge.reconciler.manager.SourceReconciler;
import com.ralvabex.model.patient.Patient;

import org.apache.log4j.Logger;

public class PatientDataMerger {
    
	private Logger logger = Logger.getLogger(PatientDataMerger.class);	
  
	/** This method can be used by clients to merge data from 2 patients.
	 * 
	 * @param existingP
	 * @param newP
	 */
    public void mergePatientData(Patient existingP,Patient newP)throws Exception{
    	
    	// A null existing patient means there is nothing to fold in, so the method returns without
    	// touching newP and without an error, even when newP is null too.
    	if (existingP != null){
    	   
    	   // This is checked only once existingP is present, and it is the one input rejected with
    	   // an exception, since every reconciler below writes into newP.
    	   if(newP == null){
    	       throw new Exception("New Patient object not found. Nothing to merge.");
    	   }
    	
    	   
    	   // The order is fixed and each reconciler sees newP as the earlier ones left it.
    	   LabResultReconciler lreconciler = new LabResultReconciler();
    	   lreconciler.mergeLabResults(existingP, newP);
    	   AdminReconciler aReconciler = new AdminReconciler();
    	   aReconciler.mergeAdministration(existingP, newP);
    	   AllergyReconciler alReconciler = new AllergyReconciler();
    	   alReconciler.mergeAllergyResults(existingP,newP);
    	   // DocumentReconciler runs before ParsingDetailReconciler and SourceReconciler, so while
    	   // documents are matched, newP's parsing details and sources are still only its own when
    	   // looked up by newDoc's ids.
    	   DocumentReconciler dReconciler = new DocumentReconciler();  
    	   dReconciler.mergeDocuments(existingP, newP);
    	   FamilyHistoryReconciler fReconciler = new FamilyHistoryReconciler();
    	   fReconciler.mergeFamilyHistory(existingP, newP);
    	   ProcedureReconciler pReconciler = new ProcedureReconciler();
    	   pReconciler.mergeProcedures(existingP,newP);
    	   ProblemReconciler prReconciler = new ProblemReconciler();
    	   prReconciler.mergeProblems(existingP, newP);
    	   SocialHistoryReconciler sReconciler = new SocialHistoryReconciler();
    	   sReconciler.mergeSocialHistory(existingP, newP);
    	   PrescriptionReconciler preReconciler = new PrescriptionReconciler();
    	   preReconciler.mergePrescriptions(existingP, newP);
    	   ParsingDetailReconciler parReconciler = new ParsingDetailReconciler();
    	   parReconciler.mergeParsingDetails(existingP, newP);
    	   DemographicReconciler dreconciler = new DemographicReconciler();
    	   dreconciler.mergeDemographics(existingP, newP);
    	   BioMetricValueReconciler bReconciler = new BioMetricValueReconciler();
    	   bReconciler.mergeBioMetrics(existingP, newP);
    	   CareSiteReconciler cReconciler = new CareSiteReconciler();
    	   cReconciler.mergeCareSites(existingP, newP);
    	   ClinicalActorReconciler clReconciler = new ClinicalActorReconciler();
    	   clReconciler.mergeClinicalActors(existingP, newP);
    	   EncounterReconciler eReconciler = new EncounterReconciler();
    	   eReconciler.mergeEncounters(existingP, newP);
    	   SourceReconciler soReconciler = new SourceReconciler();
    	   soReconciler.mergeSources(existingP, newP);
    	   EventReconciler evReconciler = new EventReconciler();
    	   evReconciler.mergeClinicalEvents(existingP, newP);
    	}    
    	
    }    
}
