/*
 * Matches the documents of existingP against one chosen document of newP by internal UUID and
 * folds a match into it: properties, metadata map, parsing detail and source are combined into
 * newP's counterparts. The two-argument form compares against newP's first document and appends
 * every unmatched existing document to newP. The three-argument form compares against the newP
 * document with the given UUID, stops at the first match and appends nothing.
 */
package com.ralvabex.dao.patient.datamerge.reconciler.manager;

import com.ralvabex.dao.patient.datamerge.reconciler.utility.ReconcilerUtility;
import com.ralvabex.model.patient.Document;
import com.ralvabex.model.patient.DocumentType;
import com.ralvabex.model.patient.ParsingDetail;
import com.ralvabex.model.patient.Patient;

import java.util.Iterator;
import java.util.UUID;

import org.apache.log4j.Logger;

public class DocumentReconciler {
	private static Logger logger = Logger.getLogger(DocumentReconciler.class);

	@SuppressWarnings("static-access")
	public void mergeDocuments(Patient existingP, Patient newP)throws Exception{
        logger.debug("Merging all documents from existing patient to new patient...");
        // A null UUID selects the merge-everything mode of the overload below.
        this.mergeDocuments(existingP, newP, null);
	}
	
	@SuppressWarnings("static-access")
    public void mergeDocuments(Patient existingP, Patient newP, UUID documentUUIDToBeMerged) throws Exception {

        Iterable<Document> existingDocs = existingP.getDocuments();
        boolean addExistingDocs = true;
        
        if(documentUUIDToBeMerged != null){
            logger.info("Merging only the document with UUID:" + documentUUIDToBeMerged + " from existing patient to new patient.");
            addExistingDocs = false;
        }
        
        if (existingDocs != null) {

            Iterator<Document> it = existingDocs.iterator();
            // newP must have a non-null document list whenever existingP has one, because its
            // iterator is taken here unconditionally.
            Iterator<Document> newIt = newP.getDocuments().iterator();
            Document newDoc = null;
            
            // If no new document carries the UUID, newDoc stays null, and with appending off
            // nothing is merged or added.
            if(documentUUIDToBeMerged != null){
                Document doc = null;
                while(newIt.hasNext()){
                    doc = newIt.next();
                    
                    if(doc.getInternalUUID().equals(documentUUIDToBeMerged)){
                        newDoc = doc;
                        break;
                    }
                    
                }
            }else{
                // Only newP's first document is a candidate: with existing UUIDs u1, u2, u3 and
                // newP's first at u2, u2 is merged while u1 and u3 go to addDocument.
                if(newIt.hasNext()){
                   newDoc = newIt.next(); 
                }
            }
             
            while (it.hasNext()) {

                Document doc = it.next();

                if (doc.getInternalUUID() != null && newDoc != null && doc.getInternalUUID().equals(newDoc.getInternalUUID()))
                {

                    ReconcilerUtility.mergeProperties(newDoc, doc);
                    ParsingDetail existingParser = existingP.getParsingDetailById(doc.getParsingDetailsId());
                    ParsingDetail newParser = newP.getParsingDetailById(newDoc.getParsingDetailsId());
                    // The same parsing detail id is also searched in newP's list directly, and
                    // each later change is applied to both that entry and getParsingDetailById's
                    // result.
                    Iterator<ParsingDetail> itNewP = newP.getParsingDetails().iterator();
                    ParsingDetail p;
                    ParsingDetail newParserFromList = null;
                     
                    while (itNewP.hasNext()) {
                          
                        p = itNewP.next();

                        if (p.getParsingDetailsId().equals(newDoc.getParsingDetailsId())){
                            newParserFromList= p;
                            break;
                      }
                  }

                    // For an image or scanned existing parse, the document type on both new
                    // parsing detail objects and newDoc's string content are overwritten with the
                    // existing ones.
                    if (existingParser != null && newParser != null
                            && existingParser.getContentSourceDocumentType() != null
                            && existingParser.getContentSourceDocumentType().equals(DocumentType.IMAGE_OR_SCANNED)) {

                        newParser.setContentSourceDocumentType(existingParser.getContentSourceDocumentType());
                        newParserFromList.setContentSourceDocumentType(existingParser.getContentSourceDocumentType());
                        newDoc.setStringContent(doc.getStringContent());

                    }

                    // Parsing details are merged only when both patients hold the document's one.
                    if (existingParser != null && newParser != null) {
                        ReconcilerUtility.mergeProperties(newParser, existingParser);
                        ReconcilerUtility.mergeProperties(newParserFromList, existingParser);
                        // Merging metadata of ParsingDetails separately
                        newParser.setMetadata(ReconcilerUtility.mergeMap(newParser.getMetadata(), existingParser.getMetadata()));
                        newParserFromList.setMetadata(ReconcilerUtility.mergeMap(newParserFromList.getMetadata(), existingParser.getMetadata()));
                    }
                    // Merging metadata of  documents separately
                    newDoc.setMetadata(ReconcilerUtility.mergeMap(newDoc.getMetadata(), doc.getMetadata()));

                    // Merging of source
                    if (newP.getSourceById(newDoc.getSourceId()) != null && existingP.getSourceById(doc.getSourceId()) != null) {

                        ReconcilerUtility.mergeProperties(newP.getSourceById(newDoc.getSourceId()),
                                existingP.getSourceById(doc.getSourceId()));

                    } else {
                        // If only existingP's source is missing, the source stays as is; if newP's
                        // is missing, newDoc is repointed to the existing source id, even when
                        // that too resolves to nothing.
                        if (newP.getSourceById(newDoc.getSourceId()) == null) {
                            if (existingP.getSourceById(doc.getSourceId()) == null) {
                                logger.error("Error while merging Sources. This document doesn't have source info:" + doc.getInternalUUID());
                            }

                            logger.info("This document doesn't have a source info. Hence pointing it's source to it's matching document's source...");
                            newDoc.setSourceId(doc.getSourceId());
                        }
                    }
                    
                    // In single-UUID mode the first match ends the loop, so later existing
                    // documents are never examined.
                    if(!addExistingDocs){
                        break;
                    }
                    
                } else {
                    
                    // Unmatched documents are added only in full mode; in single-UUID mode they
                    // are skipped.
                    if(addExistingDocs){
                        newP.addDocument(doc);
                    }
                }
            }

        }

    }

}
