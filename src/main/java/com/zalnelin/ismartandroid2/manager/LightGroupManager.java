/*
 * Keeps light group membership as rows, each pairing a main light address with one member address,
 * so a group with three members is three rows that share mainAddr. Adds, deletes and lists all go
 * through one DAO from DAOFactory. A lazily created shared instance holds that DAO.
 */
package com.zalnelin.ismartandroid2.manager;

import com.zalnelin.ismartandroid2.dao.AbstractDao;
import com.zalnelin.ismartandroid2.dao.DAOFactory;
import com.zalnelin.ismartandroid2.dao.DAOFactory.DaoType;
import com.zalnelin.ismartandroid2.model.LightGroupModel;

import java.util.ArrayList;
import java.util.List;

public class LightGroupManager {
	/**
	 * volatile lets the unlocked check in getInstance see a fully built instance.
	 */
	private static volatile LightGroupManager mInstance;
	private AbstractDao<LightGroupModel> mDao;
	
	private LightGroupManager(){
		mDao = DAOFactory.getDao(DaoType.LightGroup);
	}
	
	public static LightGroupManager getInstance(){
		if(mInstance == null){
			synchronized(LightGroupManager.class){
				if(mInstance == null)
					mInstance = new LightGroupManager();
			}
		}
		return mInstance;
	}
	
	public boolean addLightGroup(String mainAddr,String member){
		LightGroupModel lgm = new LightGroupModel();
		lgm.setMainAddr(mainAddr);
		lgm.setMemberAddr(member);
		return mDao.insertItem(lgm);
	}
	
	/**
	 * Removes one member from one group, since both addresses must match.
	 */
	public boolean deleteByMainAndMember(String main,String member){
		List<String> con = new ArrayList<String>();
		con.add("mainAddr='"+String.valueOf(main).replace("'", "''")+"'");
		con.add("memberAddr='"+String.valueOf(member).replace("'", "''")+"'");
		return mDao.deleteItemByFeiled(con, "and");
	}
	
	/**
	 * Removes the whole group: every row with that main address.
	 */
	public boolean deleteByMain(String main){
		List<String> con = new ArrayList<String>();
		con.add("mainAddr='"+String.valueOf(main).replace("'", "''")+"'");
		return mDao.deleteItemByFeiled(con, null);
	}
	
	/**
	 * Drops this light from every group that lists it as a member.
	 */
	public boolean deleteByMember(String member){
		List<String> con = new ArrayList<String>();
		con.add("memberAddr='"+String.valueOf(member).replace("'", "''")+"'");
		return mDao.deleteItemByFeiled(con, null);
	}
	
	public List<LightGroupModel> getByMain(String main){
		List<String> con = new ArrayList<String>();
		con.add("mainAddr='"+String.valueOf(main).replace("'", "''")+"'");
		// Returns only the member rows of one group.
		return mDao.getItemByFeiled(con, null, null);
	}
	
	public List<LightGroupModel> getAll(){
		return mDao.getItemByFeiled(null, null, null);
	}
}
