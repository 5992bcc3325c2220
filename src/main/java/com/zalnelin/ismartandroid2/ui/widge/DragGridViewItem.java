/*
 * Holds the data for one grid item: icon, name, replacement name, check state, database id and an
 * optional scene.
 */
package com.zalnelin.ismartandroid2.ui.widge;

import com.zalnelin.ismartandroid2.model.SceneModel;

public class DragGridViewItem {

	private int dataBaseId;
	private int itemIcon;
    private boolean isCheck = false;
	private String itemName;

	private SceneModel sceneModel;

	private String itemRepalceName;


	public void setDataBaseId(int id){
		dataBaseId= id;
	}

	public int getDataBaseId(){
		return dataBaseId;
	}


	/**
	 * The scene's id replaces dataBaseId unless it is -1, so a later setDataBaseId call overrides
	 * it; the scene must not be null.
	 */
	public void setSceneMap(SceneModel scenemodel){
		sceneModel = scenemodel;
        if (sceneModel.getId()!=-1)
		    this.dataBaseId = sceneModel.getId();
	}

	public SceneModel getSceneMap(){
		return sceneModel;
	}

	public void setItemRepalceName(String itemTitle){
		this.itemRepalceName = itemTitle;
	}

	public String getItemRepalceName(){
		return itemRepalceName;
	}

	public void setItemName(String itemTitle){
		itemName = itemTitle;
	}

	public String getItemName(){
		return itemName;
	}


	public void setItemIcon(int itemIcon){
		this.itemIcon = itemIcon;
	}

	public int getItemIcon(){
		return itemIcon;
	}

	public void setCheckMode(boolean check){this.isCheck = check;}

	public boolean getCheckMode(){return isCheck;}



}
