/*
 * Builds a single document summary: buildSummaries wraps transform's result in a one-element list
 * whose entry has no key; only getPrefix and buildSummaries are overridden here.
 */
package com.ralvabex.dao.summary;

import com.ralvabex.model.patient.Document;
import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.patient.Source;

import java.util.ArrayList;
import java.util.List;

public class DocumentDAO extends SummaryDAO {

    @Override
    protected String getPrefix() {
        return "document_";
    }

    @Override
    protected List<KeyAndAPO> buildSummaries(Patient APO) {
        Patient transformedAPO = transform(APO);
        KeyAndAPO keyAndAPO = new KeyAndAPO(transformedAPO);
        List<KeyAndAPO> keyAndAPOList = new ArrayList<KeyAndAPO>();
        keyAndAPOList.add(keyAndAPO);
        return keyAndAPOList;
    }

    private Patient transform(Patient APO) {
        if (APO == null) {
            return null;
        }
        Patient transformedAPO = new Patient();

        List<Document> docs = APO.getDocuments();
        List<Source> sources = APO.getSources();

        // Null comes back only when there are neither documents nor sources; a patient with
        // sources alone still yields a summary with an empty document list.
        if ((docs == null || docs.isEmpty()) && (sources == null || sources.isEmpty())) {
            return null;
        }
        // Each document is rebuilt as a new Document carrying only title, date, contents, internal
        // UUID, source id and original id; no other field is carried over.
        List<Document> docCopies = new ArrayList<Document>();
        if (docs != null) {
            for (Document d : docs) {
                Document doc = new Document();
                doc.setDocumentTitle(d.getDocumentTitle());
                doc.setDocumentDate(d.getDocumentDate());
                doc.setDocumentContents(d.getDocumentContents());
                doc.setInternalUUID(d.getInternalUUID());
                doc.setSourceId(d.getSourceId());
                doc.setOriginalId(d.getOriginalId());
                docCopies.add(doc);
            }
        }

        transformedAPO.setDocuments(docCopies);
        // The input's source list is set first, then one more source from
        // createSourceWithLatestSourceDate(APO) is added.
        transformedAPO.setSources(sources);
        transformedAPO.addSource(createSourceWithLatestSourceDate(APO));

        return transformedAPO;
    }
}
