/*
 * Records that a patient is linked to a search index value, one row per pair in the triindex
 * table, with create and update timestamps. The searchItemIndex string is the column that gets
 * written. The searchContext relation reads that same column to find the SearchContext whose
 * searchitem_index matches.
 */
package com.ralvabex.dao.mysql.entity;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name="triindex")
public class Tri_Index {
    @Id @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name="triindex_id")
    private Long triIndex_ID;

    @Column(name="searchitem_index")
    private String searchItemIndex;

    /**
     * Held as a string column rather than a relation to Patients, so nothing checks that the
     * patient exists.
     */
    @Column(name="patient_id")
    private String patientID;
    
    @Column(name = "create_timestamp")
    private Timestamp createTimestamp;
	
    @Column(name = "update_timestamp")
    private Timestamp updateTimestamp;

	public Timestamp getCreateTimestamp() {
		return createTimestamp;
	}

	public void setCreateTimestamp(Timestamp createTimestamp) {
		this.createTimestamp = createTimestamp;
	}

	public Timestamp getUpdateTimestamp() {
		return updateTimestamp;
	}

	public void setUpdateTimestamp(Timestamp updateTimestamp) {
		this.updateTimestamp = updateTimestamp;
	}
    
    /**
     * Marked insertable and updatable false because searchItemIndex already maps searchitem_index.
     * setSearchContext therefore changes nothing in the row, and the link follows whatever
     * searchItemIndex holds. LAZY defers reading the context until it is first accessed.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name="searchitem_index",
                referencedColumnName= "searchitem_index",
                insertable = false, updatable = false)
    private SearchContext searchContext;

    public  Tri_Index()
    {
    }

    /**
     * Leaves the id for the generator and searchContext null until it is loaded.
     */
    public Tri_Index(String searchItemIndex,String patientID, Timestamp createT, Timestamp updateT)
    {
        this.searchItemIndex= searchItemIndex;
        this.patientID= patientID;
        this.createTimestamp = createT;
        this.updateTimestamp = updateT;
    }

    public String getPatientID() {
        return patientID;
    }

    public void setPatientID(String patientID) {
        this.patientID = patientID;
    }

    public String getSearchItemIndex() {
        return searchItemIndex;
    }

    public void setSearchItemIndex(String searchItemIndex) {
        this.searchItemIndex = searchItemIndex;
    }

    public void setTriIndex_ID(Long triIndex_ID) {
        this.triIndex_ID = triIndex_ID;
    }

    public Long getTriIndex_ID() {
        return triIndex_ID;
    }

    public SearchContext getSearchContext() {
        return searchContext;
    }

    public void setSearchContext(SearchContext searchContext) {
        this.searchContext = searchContext;
    }
}
