/*
 * Represents one recipient of a parcel, a rp_tJobRpAClnID row keyed by parcel id and address id,
 * and writes its access and delivery receipt dates back. FolderCln.addParcel fills in parcelClnId
 * when it inserts the link rows.
 */
package cz.i.rep.common;

import cz.i.rep.client.dbs.DBConnection;
import cz.i.rep.client.dbs.DBException;
import cz.i.rep.client.dbs.DBStatement;
import cz.i.rep.client.dbs.DBStatementFactory;

import java.sql.Timestamp;
import java.sql.Types;

public class JobCln{

    public Integer parcelClnId = null;
    public Integer repAddressClnId = null;
    public Timestamp accessRcptDate = null;
    public Timestamp deliveryRcptDate = null;
    public String repName = null;
    
    public JobCln(Integer repAddressClnId){
    	this.repAddressClnId = repAddressClnId;
    }
    public JobCln(){}
    
    public Timestamp getAccessRcptDate(){
    	return accessRcptDate;
    }
    public Timestamp getDeliveryRcptDate(){
    	return deliveryRcptDate;
    }
    public String getRepName(){
    	return repName;
    }
    
    /**
     * Overwrites both date columns of the single row that matches both keys, in its own
     * transaction. It throws DBException before connecting if either key is null.
     */
    public final void updateJob() throws DBException{
    	if((parcelClnId == null) || (repAddressClnId == null))
    		throw new DBException("JobCln: PK not defined!");
        DBConnection conn = new DBConnection();
        DBStatement sm = DBStatementFactory.makeInstance();
        try{
        	conn.grantConnection();
        	conn.beginWork();
        	
        	sm.setType(DBStatement.UPDATE);
        	sm.addTable("rp_tJobRpAClnID");
        	sm.addColumn("accessRcptDate");
        	sm.addColumn("deliveryRcptDate");
            // Values are added in the same order as their columns.
            sm.addPreparedValue(accessRcptDate, Types.TIMESTAMP);
	        sm.addPreparedValue(deliveryRcptDate, Types.TIMESTAMP);
        	String where = "parcelcln_id="+parcelClnId.toString();
        	where = where.concat(" AND repaddresscln_id="+repAddressClnId.toString());
        	sm.setWhere(where);
        	sm.executeUpdate(conn);
        	
        	conn.commit();
        }
        catch(Exception e){
        	try { conn.abort(); } catch(Exception ex){}
        	throw new DBException(e);
        }
        finally{
        	try{
        		if(sm != null)
        			sm.close();
        		conn.releaseConnection();
        	}
        	catch(Exception exx){}
        }
    }
}
