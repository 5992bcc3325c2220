/*
 * Mutable holder for one grid cell: a title, an icon id, three mode flags, a numeric id, and an
 * optional path, device type, box id and image index. It has no behaviour beyond its getters and
 * setters.
 */
package com.zalnelin.ismartandroid2.adapter;

public class GridItem {

    // 标题  
    private String gridItemTitle;
    // 图片ID  
    private int gridItemIcon;
    // 是否是编辑模式
    private boolean isEditMode;
    // 是否是选择模式
    private boolean isCheck;
    // 是否被点击
    private boolean isClick;
    // id  
    private int id;

    private String path;

    private String deviceType;

    private String boxId;

    private int imgIndex;

    public GridItem() {
        super();
    }

    /**
     * Sets only the title, device type and image index. The icon and id stay 0, path and boxId
     * stay null, and all flags stay false.
     */
    public GridItem(String gridItemTitle, String deviceType, int imgIndex) {
        super();
        this.gridItemTitle = gridItemTitle;
        this.deviceType = deviceType;
        this.imgIndex = imgIndex;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setBoxId(String mBoxId) {
        boxId = mBoxId;
    }

    public String getBoxId() {
        return boxId;
    }

    public void setImgIndex(int index) {
        imgIndex = index;
    }

    public int getImgIndex() {
        return imgIndex;
    }

    /**
     * Accessor names differ from field names: this pair uses gridItemTitle, the Icon pair uses
     * gridItemIcon, and setDateID with getDateId uses the id field.
     */
    public void setGridViewItemTitle(String gridItemTitle) {
        this.gridItemTitle = gridItemTitle;
    }

    public String getGridViewItemTitle() {
        return this.gridItemTitle;
    }

    public void setGridViewItemIcon(int gridItemIcon) {
        this.gridItemIcon = gridItemIcon;
    }

    public int getGridViewItemIcon() {
        return this.gridItemIcon;
    }

    public void setEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
    }

    public boolean getEditMode() {
        return this.isEditMode;
    }

    /**
     * The CheckMode pair reads and writes isCheck, and the ClickMode pair reads and writes
     * isClick.
     */
    public void setCheckMode(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public boolean getCheckMode() {
        return this.isCheck;
    }

    public void setClickMode(boolean isClick) {
        this.isClick = isClick;
    }

    public boolean getClickMode() {
        return this.isClick;
    }

    public void setDateID(int id) {
        this.id = id;
    }

    public int getDateId() {
        return this.id;
    }

}
