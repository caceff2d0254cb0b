package com.evtaro.infotech.sweetEditing.Model;

/**
 * One picture of an album as the grid shows it: its MediaStore id, display name and file path.
 */
public class Image {
    public long id;
    public String name;
    public String path;
    public boolean isSelected;

    public Image(long id, String name, String path, boolean isSelected) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.isSelected = isSelected;
    }
}
