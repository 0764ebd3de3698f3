/*
 * Keeps a group's address list in memory and loads the group's addresses from the database through
 * the link table rp_tRepAGrClnID. The list repAddressClnArr is created lazily by getAddresses,
 * addAddress or the certificate checks. Once it exists, the checks use it as it is and do not
 * query again.
 */
package cz.i.rep.common;

import cz.i.rep.client.dbs.DBConnection;
import cz.i.rep.client.dbs.DBException;
import cz.i.rep.client.dbs.DBReader;
import cz.i.rep.client.dbs.DBStatement;
import cz.i.rep.client.dbs.DBStatementFactory;

import java.util.ArrayList;

public class GroupCln{
    public Integer id;
    public String name;
    /**
     * Null means not loaded yet; the certificate checks query the database only while it is null.
     */
    private ArrayList repAddressClnArr = null;
    
	/**
	 * Skips the address when one with the same id.intValue() is already present, so adding id 7
	 * twice leaves one entry. The ids must be non-null.
	 */
	public void addAddress(RepAddressCln aRepAddressCln){
		if(repAddressClnArr == null)
			repAddressClnArr = new ArrayList();
		for(int i=0; i<repAddressClnArr.size(); i++){
			RepAddressCln aRepAddressCln2 = (RepAddressCln)repAddressClnArr.get(i);
			if(aRepAddressCln2.id.intValue() == aRepAddressCln.id.intValue())
				return;
		}
		repAddressClnArr.add(aRepAddressCln);
	}

	public void deleteAddress(RepAddressCln aRepAddressCln){
		if(repAddressClnArr == null)
			return;
		// ArrayList.remove(Object) drops the first element that is equal by equals, and does
		// nothing if there is none.
		repAddressClnArr.remove(aRepAddressCln);
	}

	/**
	 * Returns the live list, so the caller's changes alter this group's addresses.
	 */
	public ArrayList getAddresses(){
		if(repAddressClnArr == null)
			repAddressClnArr = new ArrayList();
		return repAddressClnArr;
	}

	/**
	 * Builds a fresh list on every call and leaves repAddressClnArr untouched. DBReader indexes
	 * from 0 here, in the order the columns were added. id must be set.
	 */
	public ArrayList listAddresses() throws DBException{
		DBConnection conn = new DBConnection();
		DBStatement sm = DBStatementFactory.makeInstance();
		ArrayList arr = new ArrayList();
		try{
			conn.grantConnection();
			sm.setType(DBStatement.SELECT);
			sm.addTable("rp_tRepAddCln");
			sm.addTable("rp_tRepAGrClnID");
			sm.addColumn("rp_tRepAddCln.repaddresscln_id");
			sm.addColumn("rp_tRepAddCln.repdir_id");
			sm.addColumn("repName");
			sm.addColumn("displayedName");
			sm.addColumn("companyName");
			sm.addColumn("contactName");
			sm.addColumn("contactPhone");
			sm.addColumn("contactEmail");
			sm.addColumn("certificate");
			sm.addColumn("comment");
			sm.setWhere("rp_tRepAddCln.repaddresscln_id=rp_tRepAGrClnID.repaddresscln_id AND "+
					   "groupcln_id="+id.toString());
			sm.executeQuery(conn);
			DBReader reader = sm.getReader();
			while(reader.nextRow()){
				RepAddressCln aRepAddressCln = new RepAddressCln();
				arr.add(aRepAddressCln);
				
				aRepAddressCln.id = new Integer(reader.getInt(0));
				aRepAddressCln.idRepDir = new Integer(reader.getInt(1));
				aRepAddressCln.repName = reader.getString(2);
				aRepAddressCln.displayedName = reader.getString(3);
				aRepAddressCln.companyName = reader.getString(4);
				aRepAddressCln.contactName = reader.getString(5);
				aRepAddressCln.contactPhone = reader.getString(6);
				aRepAddressCln.contactEmail = reader.getString(7);
				aRepAddressCln.certificate = reader.getBLOBBytes(8);
				aRepAddressCln.comment = reader.getString(9);
			}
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
		return arr;
	}
	
	/**
	 * Returns true for an empty list. If addAddress was called first, only those in-memory
	 * addresses are checked.
	 */
	public boolean hasAllCertificates() throws DBException{
		if(repAddressClnArr == null)
			repAddressClnArr = listAddresses();
		ArrayList addresses = repAddressClnArr;
		for(int i=0; i<addresses.size(); i++){
			RepAddressCln aRepAddressCln = (RepAddressCln)addresses.get(i);
			if(!aRepAddressCln.hasCertificate())
				return false;
		}
		return true;
	}

	/**
	 * Returns false for an empty list and stops at the first expired certificate.
	 */
	public boolean anyCertificateExpire() throws DBException{
		if(repAddressClnArr == null)
			repAddressClnArr = listAddresses();
		ArrayList addresses = repAddressClnArr;
		for(int i=0; i<addresses.size(); i++){
			RepAddressCln aRepAddressCln = (RepAddressCln)addresses.get(i);
			if(aRepAddressCln.certificateExpired())
				return true;
		}
		return false;
	}
}
