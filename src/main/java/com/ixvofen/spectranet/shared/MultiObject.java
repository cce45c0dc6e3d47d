package com.ixvofen.spectranet.shared;

/**
 * Pairs a display name with a selection flag that can be changed later. The public fields and the
 * getters and setters read and write the same two values.
 */
public class MultiObject {

    public boolean isSelect;
    public String strName;

    public MultiObject(String strName, boolean isSelect) {
        this.strName = strName;
        this.isSelect = isSelect;
    }

    public String getStrName() {
        return strName;
    }

    public void setStrName(String strName) {
        this.strName = strName;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
